package coldfusion.cloud.validator;

import coldfusion.cloud.util.FieldTypecastUtil;

/**
 * Stand-in for the host's validator that refuses a value that cannot be read as a boolean.
 */
public enum CFBooleanValidator implements Validator {
    INSTANCE;

    @Override
    public void validate(String key, Object value) {
        try {
            FieldTypecastUtil.INSTANCE.getBooleanProperty(value);
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException(key + " must be a boolean", ex);
        }
    }
}
