/*
 * Maps options for a users delta request onto a RequestConfigurator. There are five keys, and each
 * converts the caller's value with a GraphServiceUtils helper and passes it to the matching setter
 * only when a value is produced. As with the other mappers, the map is built once in the enum
 * constructor and shared through getConsumerMap.
 */
package coldfusion.microsoft.graph.mapper;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.validator.IntegerRangeValidator;
import coldfusion.microsoft.graph.RequestConfigurator;

import java.util.List;

import static coldfusion.microsoft.graph.GraphServiceUtils.getIntegerProperty;
import static coldfusion.microsoft.graph.GraphServiceUtils.getStringListProperty;
import static coldfusion.microsoft.graph.GraphServiceUtils.getStringProperty;

/**
 * The consumer for the users delta {@link RequestConfigurator}
 */
public enum UsersDeltaRequestConfiguratorConsumer {
    INSTANCE;

    private final ConsumerMap<RequestConfigurator> consumerMap = new ConsumerMap<>();

    UsersDeltaRequestConfiguratorConsumer() {
        consumerMap.put("filter",
                new ConsumerValidator<>((requestConfigurator, filterStruct) ->
                        getStringProperty(filterStruct).ifPresent(requestConfigurator::setFilter)
                ));
        // Uses the same list-to-array conversion as the plain user request's select entry, so both
        // request kinds accept the field list in one shape.
        consumerMap.put("select",
                new ConsumerValidator<>((requestConfigurator, selectStruct) ->
                        getStringListProperty(selectStruct).ifPresent(selectNonNull ->
                                requestConfigurator.setSelect(selectNonNull.toArray(String[]::new))
                        )
                ));
        // The skip token and delta token are passed through as strings with no validator; their
        // keys are registered in lower case exactly as written here.
        consumerMap.put("skiptoken",
                new ConsumerValidator<>((requestConfigurator, skipTokenStruct) ->
                        getStringProperty(skipTokenStruct).ifPresent(requestConfigurator::setSkipToken)
                ));
        consumerMap.put("deltatoken",
                new ConsumerValidator<>((configurator, deltaTokenStruct) ->
                        getStringProperty(deltaTokenStruct).ifPresent(configurator::setDeltaToken)
                ));
        // The value is read through getIntegerProperty and checked by an IntegerRangeValidator
        // registered under the name "top"; setTop runs only when an integer comes back.
        consumerMap.put("top",
                new ConsumerValidator<>((configurator, topStruct) ->
                        getIntegerProperty(topStruct).ifPresent(configurator::setTop),
                        List.of(new IntegerRangeValidator("top", -1, -1))
                ));
    }

    public ConsumerMap<RequestConfigurator> getConsumerMap() {
        return consumerMap;
    }
}
