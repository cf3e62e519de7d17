package coldfusion.cloud.validator;

/**
 * Stand-in for the host's validator that refuses null.
 */
public enum NotNullValidator implements Validator {
    INSTANCE;

    @Override
    public void validate(String key, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
    }
}
