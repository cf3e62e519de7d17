package coldfusion.cloud.util;

import java.util.Map;

/**
 * Stand-in for the host's filler: validates a struct's values and copies them onto a target
 * through a consumer map.
 */
public enum ValidatorFiller {
    INSTANCE;

    /**
     * Visits every key of consumers, with the source's value under it or null.
     */
    public <T> void fillObject(T target, Map<?, ?> source, ConsumerMap<T> consumers) {
        fillObject(target, source, consumers, false);
    }

    /**
     * With onlyPresentKeys, visits only the keys that source holds, as a nested struct needs.
     */
    public <T> void fillObject(T target, Map<?, ?> source, ConsumerMap<T> consumers, boolean onlyPresentKeys) {
        consumers.forEach((key, consumerValidator) -> {
            if (onlyPresentKeys && !source.containsKey(key)) {
                return;
            }
            Object value = source == null ? null : source.get(key);
            consumerValidator.getValidators().forEach(validator -> validator.validate(key, value));
            consumerValidator.getConsumer().accept(target, value);
        });
    }
}
