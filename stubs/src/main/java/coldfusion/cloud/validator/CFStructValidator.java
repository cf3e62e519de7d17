package coldfusion.cloud.validator;

import java.util.Map;

/**
 * Stand-in for the host's validator that refuses a value that is not a struct.
 */
public enum CFStructValidator implements Validator {
    INSTANCE;

    @Override
    public void validate(String key, Object value) {
        if (value != null && !(value instanceof Map)) {
            throw new IllegalArgumentException(key + " must be a struct");
        }
    }
}
