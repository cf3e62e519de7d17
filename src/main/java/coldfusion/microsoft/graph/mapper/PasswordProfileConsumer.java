/*
 * Maps the forceChangePasswordNextSignIn, forceChangePasswordNextSignInWithMfa and password keys
 * onto a PasswordProfile, using one ConsumerMap filled once in the enum constructor and shared
 * through INSTANCE.
 */
package coldfusion.microsoft.graph.mapper;

import static coldfusion.microsoft.graph.GraphServiceConstants.FORCE_CHANGE_PASSWORD_NEXT_SIGN_IN;
import static coldfusion.microsoft.graph.GraphServiceConstants.FORCE_CHANGE_PASSWORD_NEXT_SIGN_IN_WITH_MFA;
import static coldfusion.microsoft.graph.GraphServiceConstants.PASSWORD;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.microsoft.graph.GraphServiceUtils;

import com.microsoft.graph.models.PasswordProfile;

import java.util.List;

public enum PasswordProfileConsumer {
    INSTANCE;

    private final ConsumerMap<PasswordProfile> consumerMap = new ConsumerMap<>();

    PasswordProfileConsumer() {
        // Both flags are checked by CFBooleanValidator alone and converted by getBooleanProperty.
        // A null value gives an empty Optional, so the flag setter is skipped and the field keeps
        // its prior value.
        consumerMap.put(FORCE_CHANGE_PASSWORD_NEXT_SIGN_IN,
                new ConsumerValidator<>((passwordProfile, value) -> GraphServiceUtils.getBooleanProperty(value).ifPresent(passwordProfile::setForceChangePasswordNextSignIn),
                        List.of(CFBooleanValidator.INSTANCE)));
        consumerMap.put(FORCE_CHANGE_PASSWORD_NEXT_SIGN_IN_WITH_MFA,
                new ConsumerValidator<>((passwordProfile, value) -> GraphServiceUtils.getBooleanProperty(value).ifPresent(passwordProfile::setForceChangePasswordNextSignInWithMfa),
                        List.of(CFBooleanValidator.INSTANCE)));
        // The password is the only entry here with the not-null and non-empty validators. The
        // converted string reaches setPassword only when the value is non-null.
        consumerMap.put(PASSWORD,
                new ConsumerValidator<>((passwordProfile, value) -> GraphServiceUtils.getStringProperty(value).ifPresent(passwordProfile::setPassword),
                        List.of( NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));
    }

    public ConsumerMap<PasswordProfile> getConsumerMap() {
        return consumerMap;
    }
}
