package coldfusion.cloud.util;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host's map from a field's key to the consumer that validates and sets it.
 */
public class ConsumerMap<T> extends LinkedHashMap<String, ConsumerValidator<T>> {
    private static final long serialVersionUID = 1L;
}
