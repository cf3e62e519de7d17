/*
 * Maps the currentPassword and newPassword keys onto the request body of a user password change,
 * through one ConsumerMap built in the enum constructor and shared through INSTANCE.
 */
package coldfusion.microsoft.graph.mapper;

import static coldfusion.microsoft.graph.GraphServiceConstants.CURRENT_PASSWORD;
import static coldfusion.microsoft.graph.GraphServiceConstants.NEW_PASSWORD;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;

import com.microsoft.graph.users.item.changepassword.ChangePasswordPostRequestBody;

import java.util.List;

public enum PasswordChangeDetailsConsumer {
    INSTANCE;

    private final ConsumerMap<ChangePasswordPostRequestBody> consumerMap = new ConsumerMap<>();
    /**
     * Typecast helper that both lambdas call directly.
     */
    private final FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

    PasswordChangeDetailsConsumer() {
        // Here the setter is always called with whatever cast.getStringProperty returns, without
        // the Optional wrapping the other consumers use. Each entry carries the not-null and
        // non-empty validators.
        consumerMap.put(CURRENT_PASSWORD,
                new ConsumerValidator<>((changePasswordPostRequestBody, value) -> changePasswordPostRequestBody.setCurrentPassword(cast.getStringProperty(value)),
                        List.of(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));
        consumerMap.put(NEW_PASSWORD,
                new ConsumerValidator<>((changePasswordPostRequestBody, value) -> changePasswordPostRequestBody.setNewPassword(cast.getStringProperty(value)),
                        List.of(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));
    }

    public ConsumerMap<ChangePasswordPostRequestBody> getConsumerMap() {
        return consumerMap;
    }
}
