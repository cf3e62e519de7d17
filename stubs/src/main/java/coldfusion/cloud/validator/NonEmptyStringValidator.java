package coldfusion.cloud.validator;

/**
 * Stand-in for the host's validator that refuses a blank string.
 */
public enum NonEmptyStringValidator implements Validator {
    INSTANCE;

    @Override
    public void validate(String key, Object value) {
        if (value instanceof String && ((String) value).isBlank()) {
            throw new IllegalArgumentException(key + " must not be empty");
        }
    }
}
