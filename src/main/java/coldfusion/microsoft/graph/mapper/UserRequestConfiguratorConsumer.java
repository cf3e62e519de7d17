/*
 * Supplies a single-entry consumer map for configuring a Graph user request. Only "select" is
 * registered, and it turns a string list into the array form that the RequestConfigurator setter
 * takes.
 */
package coldfusion.microsoft.graph.mapper;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.microsoft.graph.RequestConfigurator;

import static coldfusion.microsoft.graph.GraphServiceUtils.getStringListProperty;

public enum UserRequestConfiguratorConsumer {

    INSTANCE;

    private final ConsumerMap<RequestConfigurator> consumerMap = new ConsumerMap<>();

    UserRequestConfiguratorConsumer() {
        // For example, a two-name list becomes a two-element String[] in the same order; nothing
        // is set when the helper yields no list.
        consumerMap.put("select",
                new ConsumerValidator<>((requestConfigurator, selectStruct) ->
                        getStringListProperty(selectStruct).ifPresent(selectNonNull ->
                                requestConfigurator.setSelect(selectNonNull.toArray(String[]::new))
                        )
                ));
    }

    public ConsumerMap<RequestConfigurator> getConsumerMap() {
        return consumerMap;
    }
}
