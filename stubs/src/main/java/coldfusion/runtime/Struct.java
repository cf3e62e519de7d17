package coldfusion.runtime;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host's struct: a map with String keys, kept in insertion order.
 */
public class Struct extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
