/*
 * Maps the fifteen extensionAttribute keys onto an OnPremisesExtensionAttributes object. One
 * ConsumerMap, filled once in the enum constructor, links each key to a lambda. That lambda
 * converts the value with GraphServiceUtils.getStringProperty and passes it to the setter of the
 * same number. Callers reach the map through INSTANCE.getConsumerMap, so every caller shares the
 * same map.
 */
package coldfusion.microsoft.graph.mapper;

import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE1;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE10;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE11;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE12;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE13;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE14;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE15;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE2;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE3;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE4;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE5;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE6;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE7;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE8;
import static coldfusion.microsoft.graph.GraphServiceConstants.EXTENSION_ATTRIBUTE9;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.microsoft.graph.GraphServiceUtils;

import com.microsoft.graph.models.OnPremisesExtensionAttributes;

public enum OnPremisesExtensionAttributesConsumer {
    INSTANCE;

    /**
     * Holds fifteen entries after construction, keyed extensionAttribute1 through
     * extensionAttribute15.
     */
    private final ConsumerMap<OnPremisesExtensionAttributes> consumerMap = new ConsumerMap<>();

    /**
     * Entries differ only in key and setter number, so any added or edited line must keep the two
     * in step. Pairing EXTENSION_ATTRIBUTE10 with setExtensionAttribute1 would still compile but
     * would write the wrong field.
     */
    OnPremisesExtensionAttributesConsumer() {
        // Unlike the other consumers, these entries use the one-argument ConsumerValidator
        // constructor and carry no validator list. A null value makes getStringProperty return an
        // empty Optional, so the setter is not called; any other value is set as whatever
        // FieldTypecastUtil converts it to.
        consumerMap.put(EXTENSION_ATTRIBUTE1,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute1)));
        consumerMap.put(EXTENSION_ATTRIBUTE2,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute2)));
        consumerMap.put(EXTENSION_ATTRIBUTE3,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute3)));
        consumerMap.put(EXTENSION_ATTRIBUTE4,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute4)));
        consumerMap.put(EXTENSION_ATTRIBUTE5,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute5)));
        consumerMap.put(EXTENSION_ATTRIBUTE6,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute6)));
        consumerMap.put(EXTENSION_ATTRIBUTE7,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute7)));
        consumerMap.put(EXTENSION_ATTRIBUTE8,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute8)));
        consumerMap.put(EXTENSION_ATTRIBUTE9,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute9)));
        consumerMap.put(EXTENSION_ATTRIBUTE10,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute10)));
        consumerMap.put(EXTENSION_ATTRIBUTE11,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute11)));
        consumerMap.put(EXTENSION_ATTRIBUTE12,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute12)));
        consumerMap.put(EXTENSION_ATTRIBUTE13,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute13)));
        consumerMap.put(EXTENSION_ATTRIBUTE14,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute14)));
        // Last of the fifteen entries; the keys run from 1 to 15 with no gap or repeat.
        consumerMap.put(EXTENSION_ATTRIBUTE15,
                new ConsumerValidator<>((attribute, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(attribute::setExtensionAttribute15)));
    }

    /**
     * Returns the field itself, not a copy, so a put through the returned map changes it for every
     * later user of INSTANCE.
     */
    public ConsumerMap<OnPremisesExtensionAttributes> getConsumerMap() {
        return consumerMap;
    }
}
