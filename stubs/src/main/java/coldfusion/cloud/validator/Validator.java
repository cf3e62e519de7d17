package coldfusion.cloud.validator;

/**
 * Stand-in for the host's validator type: refuses a value with an IllegalArgumentException whose
 * message names the key and what is wrong.
 */
public interface Validator {
    void validate(String key, Object value);
}
