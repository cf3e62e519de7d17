/*
 * Builds a lookup from Graph user property names to actions that copy caller-supplied values onto
 * a Microsoft Graph User object. Each entry pairs two things: a lambda that converts the raw value
 * with a GraphServiceUtils helper and calls the matching User setter only when that helper yields
 * a value, and an optional list of validators. The validators check booleans, structs or a fixed
 * set of strings. Three entries describe nested objects: each builds a fresh child model, fills it
 * through ValidatorFiller using another mapper's consumer map, and then attaches it to the user.
 * Callers obtain the finished map through INSTANCE.getConsumerMap() and apply it themselves.
 */
package coldfusion.microsoft.graph.mapper;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.cloud.validator.EnumValidator;

import com.microsoft.graph.models.EmployeeOrgData;
import com.microsoft.graph.models.OnPremisesExtensionAttributes;
import com.microsoft.graph.models.PasswordProfile;
import com.microsoft.graph.models.User;

import java.util.List;
import java.util.Set;

import static coldfusion.microsoft.graph.GraphServiceUtils.getBooleanProperty;
import static coldfusion.microsoft.graph.GraphServiceUtils.getCustomSecurityAttributes;
import static coldfusion.microsoft.graph.GraphServiceUtils.getDateTimeProperty;
import static coldfusion.microsoft.graph.GraphServiceUtils.getStringListProperty;
import static coldfusion.microsoft.graph.GraphServiceUtils.getStringProperty;

/**
 * The consumer for {@link User}
 */
public enum UserConsumer {
    /**
     * The only constant; Java runs the constructor once during enum initialization, so every
     * caller shares one map and that map is fully populated before INSTANCE can be reached.
     */
    INSTANCE;

    /**
     * Converter used only by the three nested-object entries, to turn a struct argument into a map
     * before it is handed to ValidatorFiller.
     */
    private final FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

    /**
     * Keyed by the Graph property name exactly as written in each put call; each value holds the
     * setter lambda together with its validators.
     */
    private final ConsumerMap<User> consumerMap = new ConsumerMap<>();

    /**
     * Every plain entry below leaves the User untouched when its helper yields nothing, so such an
     * input produces an unset property rather than a cleared one.
     */
    UserConsumer() {
        // String properties all follow this shape: getStringProperty converts the value, and the
        // setter runs only if a value comes back; entries without a validator list accept any
        // string the helper produces.
        consumerMap.put("aboutMe",
                new ConsumerValidator<>((user, aboutMeStruct) ->
                        getStringProperty(aboutMeStruct).ifPresent(user::setAboutMe)));

        // The CFBooleanValidator and getBooleanProperty both receive the same raw value; the
        // setter is only called with the converted Boolean.
        consumerMap.put("accountEnabled",
                new ConsumerValidator<>((user, accountEnabledStruct) ->
                        getBooleanProperty(accountEnabledStruct).ifPresent(user::setAccountEnabled),
                        List.of(CFBooleanValidator.INSTANCE)));

        // The EnumValidator gets the allowed literals and the property name. Set.of throws
        // IllegalArgumentException on duplicate elements, so repeating a literal here would make
        // enum initialization fail.
        consumerMap.put("ageGroup",
                new ConsumerValidator<>((user, ageGroupStruct) ->
                        getStringProperty(ageGroupStruct).ifPresent(user::setAgeGroup),
                        List.of(new EnumValidator(Set.of("Minor", "NotAdult", "Adult"), "ageGroup"))
                ));

        // Date-time properties, here and for employeeHireDate and employeeLeaveDateTime, go
        // through getDateTimeProperty with no validator attached, so handling of a malformed value
        // rests with that helper.
        consumerMap.put("birthday",
                new ConsumerValidator<>((user, birthdayStruct) ->
                        getDateTimeProperty(birthdayStruct).ifPresent(user::setBirthday)
                ));

        // List properties (also interests, otherMails, pastProjects, responsibilities, schools,
        // skills) are converted by getStringListProperty and passed to the setter as a whole list.
        consumerMap.put("businessPhones",
                new ConsumerValidator<>((user, businessPhonesStruct) ->
                        getStringListProperty(businessPhonesStruct).ifPresent(user::setBusinessPhones)
                ));

        consumerMap.put("city",
                new ConsumerValidator<>((user, cityStruct) ->
                        getStringProperty(cityStruct).ifPresent(user::setCity)
                ));

        consumerMap.put("companyName",
                new ConsumerValidator<>((user, companyNameStruct) ->
                        getStringProperty(companyNameStruct).ifPresent(user::setCompanyName)
                ));

        // Restricted to three literals in the same way as ageGroup.
        consumerMap.put("consentProvidedForMinor",
                new ConsumerValidator<>((user, consentProvidedForMinorStruct) ->
                        getStringProperty(consentProvidedForMinorStruct).ifPresent(user::setConsentProvidedForMinor),
                        List.of(new EnumValidator(Set.of("Granted", "Denied", "NotRequired"), "consentProvidedForMinor"))
                ));

        consumerMap.put("country",
                new ConsumerValidator<>((user, countryStruct) ->
                        getStringProperty(countryStruct).ifPresent(user::setCountry)
                ));

         // The struct check comes from CFStructValidator; getCustomSecurityAttributes builds the
         // complete attribute object, which replaces whatever the User held.
         consumerMap.put("customSecurityAttributes",
                new ConsumerValidator<>((user, customSecurityAttributesStruct) ->
                        getCustomSecurityAttributes(customSecurityAttributesStruct).ifPresent(user::setCustomSecurityAttributes),
                        List.of(CFStructValidator.INSTANCE)
                ));

         consumerMap.put("department",
                new ConsumerValidator<>((user, departmentStruct) ->
                        getStringProperty(departmentStruct).ifPresent(user::setDepartment)
                ));

         consumerMap.put("displayName",
                new ConsumerValidator<>((user, displayNameStruct) ->
                        getStringProperty(displayNameStruct).ifPresent(user::setDisplayName)
                ));

        consumerMap.put("employeeId",
                new ConsumerValidator<>((user, employeeIdStruct) ->
                        getStringProperty(employeeIdStruct).ifPresent(user::setEmployeeId)
                ));

        consumerMap.put("employeeType",
                new ConsumerValidator<>((user, employeeTypeStruct) ->
                        getStringProperty(employeeTypeStruct).ifPresent(user::setEmployeeType)
                ));

        consumerMap.put("employeeHireDate",
                new ConsumerValidator<>((user, employeeHireDateStruct) ->
                        getDateTimeProperty(employeeHireDateStruct).ifPresent(user::setEmployeeHireDate)
                ));

        consumerMap.put("employeeLeaveDateTime",
                new ConsumerValidator<>((user, employeeLeaveDateTimeStruct) ->
                        getDateTimeProperty(employeeLeaveDateTimeStruct).ifPresent(user::setEmployeeLeaveDateTime)
                ));

        // First of three nested-object entries that share one pattern: a struct check, a new child
        // model, a fill through a dedicated consumer map, then the setter.
        consumerMap.put("employeeOrgData",
                new ConsumerValidator<>((user, employeeOrgDataStruct) -> {
                            // A new child is created on every call, so applying this key again
                            // replaces an earlier EmployeeOrgData rather than merging into it.
                            EmployeeOrgData employeeOrgData = new EmployeeOrgData();
                            // A null argument skips both the fill and the setter, so null leaves
                            // any existing value on the User in place instead of clearing it.
                            if (employeeOrgDataStruct != null) {
                                // Sub-keys and their validators are defined by
                                // EmployeeOrgDataConsumer's map; the struct is first converted
                                // with the string-to-string map conversion.
                                ValidatorFiller.INSTANCE.fillObject(
                                        employeeOrgData,
                                        cast.getStringStringMapProperty(employeeOrgDataStruct),
                                        EmployeeOrgDataConsumer.INSTANCE.getConsumerMap(),
                                        true);
                                // The setter runs after the fill, so if fillObject throws, the
                                // exception propagates and the User keeps its previous value.
                                user.setEmployeeOrgData(employeeOrgData);
                            }
                        },
                        List.of(CFStructValidator.INSTANCE)
                ));

        consumerMap.put("givenName",
                new ConsumerValidator<>((user, givenNameStruct) ->
                        getStringProperty(givenNameStruct).ifPresent(user::setGivenName)
                ));

        consumerMap.put("interests",
                new ConsumerValidator<>((user, interestsStruct) ->
                        getStringListProperty(interestsStruct).ifPresent(user::setInterests)
                ));

        consumerMap.put("jobTitle",
                new ConsumerValidator<>((user, jobTitleStruct) ->
                        getStringProperty(jobTitleStruct).ifPresent(user::setJobTitle)
                ));

         consumerMap.put("mail",
                new ConsumerValidator<>((user, mailStruct) ->
                        getStringProperty(mailStruct).ifPresent(user::setMail)
                ));

         consumerMap.put("mailNickname",
                new ConsumerValidator<>((user, mailnicknameStruct) ->
                        getStringProperty(mailnicknameStruct).ifPresent(user::setMailNickname)
                ));

        consumerMap.put("mobilePhone",
                new ConsumerValidator<>((user, mobilePhoneStruct) ->
                        getStringProperty(mobilePhoneStruct).ifPresent(user::setMobilePhone)
                ));

        consumerMap.put("mySite",
                new ConsumerValidator<>((user, mySiteStruct) ->
                        getStringProperty(mySiteStruct).ifPresent(user::setMySite)
                ));

        consumerMap.put("officeLocation",
                new ConsumerValidator<>((user, officeLocationStruct) ->
                        getStringProperty(officeLocationStruct).ifPresent(user::setOfficeLocation)
                ));

         // Same nested pattern as employeeOrgData, driven by
         // OnPremisesExtensionAttributesConsumer's map.
         consumerMap.put("onPremisesExtensionAttributes",
                new ConsumerValidator<>((user, onPremisesExtensionAttributesStruct) ->
                        {
                            OnPremisesExtensionAttributes onPremisesExtensionAttributes = new OnPremisesExtensionAttributes();
                            // Null input again skips the fill and the attach, leaving the User's
                            // current extension attributes as they were.
                            if (onPremisesExtensionAttributesStruct != null) {
                                ValidatorFiller.INSTANCE.fillObject(
                                        onPremisesExtensionAttributes,
                                        cast.getStringStringMapProperty(onPremisesExtensionAttributesStruct),
                                        OnPremisesExtensionAttributesConsumer.INSTANCE.getConsumerMap(),
                                        true);
                                user.setOnPremisesExtensionAttributes(onPremisesExtensionAttributes);
                            }
                        },
                        List.of(CFStructValidator.INSTANCE)
                ));

         consumerMap.put("onPremisesImmutableId",
                new ConsumerValidator<>((user, onPremisesImmutableIdStruct) ->
                        getStringProperty(onPremisesImmutableIdStruct).ifPresent(user::setOnPremisesImmutableId)
                ));

         consumerMap.put("otherMails",
                new ConsumerValidator<>((user, otherMailsStringList) ->
                        getStringListProperty(otherMailsStringList).ifPresent(user::setOtherMails)
                ));

         // The combined value is registered as one literal in this exact order, so a string such
         // as "DisableStrongPassword, DisablePasswordExpiration" is not one of the three listed
         // entries.
         consumerMap.put("passwordPolicies",
                new ConsumerValidator<>((user, passwordPoliciesStruct) ->
                        getStringProperty(passwordPoliciesStruct).ifPresent(user::setPasswordPolicies),
                        List.of(new EnumValidator(Set.of("DisableStrongPassword", "DisablePasswordExpiration", "DisablePasswordExpiration, DisableStrongPassword"), "passwordPolicies"))
                ));
         // Same nested pattern, driven by PasswordProfileConsumer's map.
         consumerMap.put("passwordProfile",
                new ConsumerValidator<>((user, passwordProfileStruct) ->
                        {
                            PasswordProfile passwordProfile = new PasswordProfile();
                            if (passwordProfileStruct != null) {
                                // Unlike the other two nested entries, this one uses the
                                // string-to-object map conversion, so the values reach
                                // PasswordProfileConsumer without the string-to-string conversion.
                                ValidatorFiller.INSTANCE.fillObject(
                                        passwordProfile,
                                        cast.getStringObjectMapProperty(passwordProfileStruct),
                                        PasswordProfileConsumer.INSTANCE.getConsumerMap(),
                                        true);
                                user.setPasswordProfile(passwordProfile);
                            }
                        },
                        List.of(CFStructValidator.INSTANCE)
                ));

         consumerMap.put("pastProjects",
                new ConsumerValidator<>((user, pastProjectsStringList) ->
                        getStringListProperty(pastProjectsStringList).ifPresent(user::setPastProjects)
                ));

         consumerMap.put("postalCode",
                new ConsumerValidator<>((user, postalCodeStruct) ->
                        getStringProperty(postalCodeStruct).ifPresent(user::setPostalCode)
                ));

         consumerMap.put("preferredLanguage",
                new ConsumerValidator<>((user, preferredLanguageStruct) ->
                        getStringProperty(preferredLanguageStruct).ifPresent(user::setPreferredLanguage)
                ));

         consumerMap.put("responsibilities",
                new ConsumerValidator<>((user, responsibilitiesStringList) ->
                        getStringListProperty(responsibilitiesStringList).ifPresent(user::setResponsibilities)
                ));

         consumerMap.put("schools",
                new ConsumerValidator<>((user, schoolsStringList) ->
                        getStringListProperty(schoolsStringList).ifPresent(user::setSchools)
                ));
         consumerMap.put("skills",
                new ConsumerValidator<>((user, skillsStringList) ->
                        getStringListProperty(skillsStringList).ifPresent(user::setSkills)
                ));

         consumerMap.put("state",
                new ConsumerValidator<>((user, stateStruct) ->
                        getStringProperty(stateStruct).ifPresent(user::setState)
                ));

         consumerMap.put("streetAddress",
                new ConsumerValidator<>((user, streetAddressStruct) ->
                        getStringProperty(streetAddressStruct).ifPresent(user::setStreetAddress)
                ));

         consumerMap.put("surname",
                new ConsumerValidator<>((user, surnameStruct) ->
                        getStringProperty(surnameStruct).ifPresent(user::setSurname)
                ));

         consumerMap.put("usageLocation",
                new ConsumerValidator<>((user, usageLocationStruct) ->
                        getStringProperty(usageLocationStruct).ifPresent(user::setUsageLocation)
                ));

         consumerMap.put("userPrincipalName",
                new ConsumerValidator<>((user, userPrincipalNameStruct) ->
                        getStringProperty(userPrincipalNameStruct).ifPresent(user::setUserPrincipalName)
                ));

         consumerMap.put("userType",
                new ConsumerValidator<>((user, userTypeStruct) ->
                        getStringProperty(userTypeStruct).ifPresent(user::setUserType)
                ));
    }

    /**
     * Returns the same instance the constructor filled; no copy is made here, so any change a
     * caller makes to it is seen by every other caller.
     */
    public ConsumerMap<User> getConsumerMap() {
        return consumerMap;
    }

}
