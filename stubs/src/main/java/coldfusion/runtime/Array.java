package coldfusion.runtime;

import java.util.Vector;

/**
 * Stand-in for the host's array: a list of values.
 */
public class Array extends Vector<Object> {
    private static final long serialVersionUID = 1L;
}
