package coldfusion.cloud.util;

import coldfusion.cloud.validator.Validator;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Stand-in for the host's pair of a field's setter and the validators its value passes first.
 */
public class ConsumerValidator<T> {
    private final BiConsumer<T, Object> consumer;
    private final List<? extends Validator> validators;

    public ConsumerValidator(BiConsumer<T, Object> consumer) {
        this(consumer, List.of());
    }

    public ConsumerValidator(BiConsumer<T, Object> consumer, List<? extends Validator> validators) {
        this.consumer = consumer;
        this.validators = validators;
    }

    public BiConsumer<T, Object> getConsumer() {
        return consumer;
    }

    public List<? extends Validator> getValidators() {
        return validators;
    }
}
