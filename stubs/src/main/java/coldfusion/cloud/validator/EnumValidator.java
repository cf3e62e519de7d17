package coldfusion.cloud.validator;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the host's validator that refuses a value outside a set of allowed strings.
 */
public class EnumValidator implements Validator {
    private final Set<String> allowed;
    private final String name;

    public EnumValidator(Set<String> allowed, String name) {
        this.allowed = allowed;
        this.name = name;
    }

    @Override
    public void validate(String key, Object value) {
        if (value != null && !allowed.contains(String.valueOf(value))) {
            throw new IllegalArgumentException(name + " must be one of " + new TreeSet<>(allowed));
        }
    }
}
