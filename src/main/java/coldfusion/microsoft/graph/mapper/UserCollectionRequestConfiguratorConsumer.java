/*
 * An enum singleton holds one map from request option names to consumers that apply a value to a
 * RequestConfigurator. Each consumer reads its value through GraphServiceUtils as a string, string
 * list or integer, and calls the matching setter only when a value is present. The "top" entry
 * also carries a range validator. The map is built once in the constructor and shared by every
 * caller through getConsumerMap.
 */
package coldfusion.microsoft.graph.mapper;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.validator.IntegerRangeValidator;
import coldfusion.microsoft.graph.GraphServiceUtils;
import coldfusion.microsoft.graph.RequestConfigurator;

import java.util.List;

/**
 * Enum Singleton which takes care of preparing the request configurator consumer and its validation
 *
 */
public enum UserCollectionRequestConfiguratorConsumer
{
    INSTANCE;

    /**
     * Keys are the lowercase option names "filter", "orderby", "search", "select", "top" and
     * "skiptoken".
     */
    private final ConsumerMap<RequestConfigurator> consumerMap;
    
    private UserCollectionRequestConfiguratorConsumer()
    {
        consumerMap = new ConsumerMap<>();

        consumerMap.put("filter", new ConsumerValidator<>(
                (requestConfigurator, value) -> GraphServiceUtils.getStringProperty(value)
                .ifPresent(requestConfigurator::setFilter)));

        // The parsed list is turned into a String array because setOrderBy takes an array;
        // "select" below does the same.
        consumerMap.put("orderby", new ConsumerValidator<>(
                (requestConfigurator, value) -> GraphServiceUtils.getStringListProperty(value)
                .ifPresent(nonNullValue -> requestConfigurator.setOrderBy(nonNullValue.toArray(String[]::new)))));

        consumerMap.put("search", new ConsumerValidator<>(
                (requestConfigurator, value) -> GraphServiceUtils.getStringProperty(value)
                .ifPresent(requestConfigurator::setSearch)));

        consumerMap.put("select", new ConsumerValidator<>(
                (requestConfigurator, value) -> GraphServiceUtils.getStringListProperty(value)
                .ifPresent(nonNullValue -> requestConfigurator.setSelect(nonNullValue.toArray(String[]::new)))));

        // The integer value is paired with an IntegerRangeValidator named "top" whose bounds are
        // -1 and Integer.MAX_VALUE.
        consumerMap.put("top", new ConsumerValidator<>(
                (requestConfigurator, value) -> GraphServiceUtils.getIntegerProperty(value)
                .ifPresent(requestConfigurator::setTop),
                List.of(new IntegerRangeValidator("top", -1, Integer.MAX_VALUE))));

        // Uses the same key name under which StructMapper stores the token taken from a nextLink.
        consumerMap.put("skiptoken", new ConsumerValidator<RequestConfigurator>(
                (requestConfigurator, value) -> GraphServiceUtils.getStringProperty(value)
                .ifPresent(requestConfigurator::setSkipToken)));
    }

    /**
     * Returns the shared map itself, so changes made through it affect every user of INSTANCE.
     */
    public ConsumerMap<RequestConfigurator> getConsumerMap()
    {
        return consumerMap;
    }
}
