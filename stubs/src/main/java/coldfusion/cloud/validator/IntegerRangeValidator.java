package coldfusion.cloud.validator;

import java.math.BigDecimal;

/**
 * Stand-in for the host's validator that refuses a value that is not a whole number within
 * min..max.
 */
public class IntegerRangeValidator implements Validator {
    private final String name;
    private final int min;
    private final int max;

    public IntegerRangeValidator(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(String key, Object value) {
        if (value == null) {
            return;
        }
        long number;
        try {
            number = new BigDecimal(String.valueOf(value).trim()).longValueExact();
        } catch (NumberFormatException | ArithmeticException ex) {
            number = Long.MIN_VALUE;
        }
        if (number < min || number > max) {
            throw new IllegalArgumentException(name + " must be a whole number from " + min + " to " + max);
        }
    }
}
