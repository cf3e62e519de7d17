/*
 * Maps the division and costCenter keys of an incoming structure onto an EmployeeOrgData, through
 * one shared ConsumerMap built when the enum constant is created.
 */
package coldfusion.microsoft.graph.mapper;

import static coldfusion.microsoft.graph.GraphServiceConstants.COST_CENTER;
import static coldfusion.microsoft.graph.GraphServiceConstants.DIVISION;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.microsoft.graph.GraphServiceUtils;

import com.microsoft.graph.models.EmployeeOrgData;

import java.util.List;

public enum EmployeeOrgDataConsumer {
    INSTANCE;

    private final ConsumerMap<EmployeeOrgData> consumerMap = new ConsumerMap<>();

    EmployeeOrgDataConsumer() {
        // Each entry pairs a setter lambda with the non-empty and not-null validators. A null
        // value yields an empty Optional, so the setter is skipped and the field keeps its prior
        // value.
        consumerMap.put(DIVISION,
                new ConsumerValidator<>((employeeOrgData, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(employeeOrgData::setDivision),
                        List.of(NonEmptyStringValidator.INSTANCE, NotNullValidator.INSTANCE)));
        consumerMap.put(COST_CENTER,
                new ConsumerValidator<>((employeeOrgData, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(employeeOrgData::setCostCenter),
                        List.of(NonEmptyStringValidator.INSTANCE, NotNullValidator.INSTANCE)));
    }

    public ConsumerMap<EmployeeOrgData> getConsumerMap() {
        return consumerMap;
    }
}
