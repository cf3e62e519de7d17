/*
 * Central string keys and settings for the Graph user code. The camelCase values name user
 * properties, and the later groups name the inner keys of nested objects; the mapper enums use
 * these as their consumer map keys. The query names, punctuation, MAX_PAGE_SIZE and base URLs
 * serve request building in GraphServiceUtils. There, needsAutoPagination compares against the
 * page size and buildRawUrl picks one of the two users URLs. All fields are static finals, fixed
 * when the class initializes.
 */
package coldfusion.microsoft.graph;

public class GraphServiceConstants {
    /**
     * Key for an access token, spelled in lower snake case, unlike the camelCase user property
     * keys below.
     */
    public static final String ACCESS_TOKEN = "access_token";

    /**
     * The value is what matters here, not the constant name: MAIL_NICK_NAME holds mailNickname,
     * written as one word.
     */
    public static final String ABOUT_ME = "aboutMe";
    public static final String ACCOUNT_ENABLED = "accountEnabled";
    public static final String AGE_GROUP = "ageGroup";
    public static final String BIRTHDAY = "birthday";
    public static final String BUSINESS_PHONES = "businessPhones";
    public static final String CITY = "city";
    public static final String COMPANY_NAME = "companyName";
    public static final String CONSENT_PROVIDED_FOR_MINOR = "consentProvidedForMinor";
    public static final String COUNTRY = "country";
    /**
     * The value under this key may be a nested map, and
     * GraphServiceUtils.getCustomSecurityAttributes turns each level into a
     * CustomSecurityAttributeValue.
     */
    public static final String CUSTOM_SECURITY_ATTRIBUTES = "customSecurityAttributes";
    public static final String DEPARTMENT = "department";
    public static final String DISPLAY_NAME = "displayName";
    public static final String EMPLOYEE_ID = "employeeId";
    public static final String EMPLOYEE_TYPE = "employeeType";
    public static final String EMPLOYEE_HIRE_DATE = "employeeHireDate";
    public static final String EMPLOYEE_LEAVE_DATE_TIME = "employeeLeaveDateTime";
    /**
     * EMPLOYEE_ORG_DATA, ON_PREMISES_EXTENSION_ATTRIBUTES and PASSWORD_PROFILE name nested
     * objects; their own keys are the grouped constants further down, which the matching consumer
     * enums read.
     */
    public static final String EMPLOYEE_ORG_DATA = "employeeOrgData";
    public static final String GIVEN_NAME = "givenName";
    public static final String INTERESTS = "interests";
    public static final String JOB_TITLE = "jobTitle";
    public static final String MAIL = "mail";
    public static final String MAIL_NICK_NAME = "mailNickname";
    public static final String MOBILE_PHONE = "mobilePhone";
    public static final String MY_SITE = "mySite";
    public static final String OFFICE_LOCATION = "officeLocation";
    public static final String ON_PREMISES_EXTENSION_ATTRIBUTES = "onPremisesExtensionAttributes";
    public static final String ON_PREMISES_IMMUTABLE_ID = "onPremisesImmutableId";
    public static final String OTHER_MAILS = "otherMails";
    public static final String PASSWORD_POLICIES = "passwordPolicies";
    public static final String PASSWORD_PROFILE = "passwordProfile";
    public static final String PAST_PROJECTS = "pastProjects";
    public static final String POSTAL_CODE = "postalCode";
    public static final String PREFERRED_LANGUAGE = "preferredLanguage";
    public static final String RESPONSIBILITIES = "responsibilities";
    public static final String SCHOOLS = "schools";
    public static final String SKILLS = "skills";
    public static final String STATE = "state";
    public static final String STREET_ADDRESS = "streetAddress";
    public static final String SURNAME = "surname";
    public static final String USAGE_LOCATION = "usageLocation";
    public static final String USER_PRINCIPAL_NAME = "userPrincipalName";
    public static final String USER_TYPE = "userType";

    // EmployeeOrgData related
    public static final String DIVISION = "division";
    public static final String COST_CENTER = "costCenter";

    // OnPremisesExtensionAttributes related
    public static final String EXTENSION_ATTRIBUTE1 = "extensionAttribute1";
    public static final String EXTENSION_ATTRIBUTE2 = "extensionAttribute2";
    public static final String EXTENSION_ATTRIBUTE3 = "extensionAttribute3";
    public static final String EXTENSION_ATTRIBUTE4 = "extensionAttribute4";
    public static final String EXTENSION_ATTRIBUTE5 = "extensionAttribute5";
    public static final String EXTENSION_ATTRIBUTE6 = "extensionAttribute6";
    public static final String EXTENSION_ATTRIBUTE7 = "extensionAttribute7";
    public static final String EXTENSION_ATTRIBUTE8 = "extensionAttribute8";
    public static final String EXTENSION_ATTRIBUTE9 = "extensionAttribute9";
    public static final String EXTENSION_ATTRIBUTE10 = "extensionAttribute10";
    public static final String EXTENSION_ATTRIBUTE11 = "extensionAttribute11";
    public static final String EXTENSION_ATTRIBUTE12 = "extensionAttribute12";
    public static final String EXTENSION_ATTRIBUTE13 = "extensionAttribute13";
    public static final String EXTENSION_ATTRIBUTE14 = "extensionAttribute14";
    public static final String EXTENSION_ATTRIBUTE15 = "extensionAttribute15";

    // PasswordProfile related
    public static final String FORCE_CHANGE_PASSWORD_NEXT_SIGN_IN = "forceChangePasswordNextSignIn";
    public static final String FORCE_CHANGE_PASSWORD_NEXT_SIGN_IN_WITH_MFA = "forceChangePasswordNextSignInWithMfa";
    public static final String PASSWORD = "password";

    // Queries related
    public static final String COUNT = "count";
    public static final String FILTER = "filter";
    public static final String ORDER_BY = "orderby";
    public static final String SEARCH = "search";
    public static final String SELECT = "select";
    /**
     * With DOLLAR and EQUALS these form the markers that parseNextLinkForSkipToken and
     * parseDeltaLinkForDeltaToken search for. $skiptoken= is 1 + 9 + 1 = 11 characters and
     * $deltatoken= is 1 + 10 + 1 = 12, the offsets those methods skip past to reach the token.
     */
    public static final String SKIP_TOKEN = "skiptoken";
    public static final String DELTA_TOKEN = "deltatoken";
    /**
     * These two form a name and value pair, and unlike the options above neither takes a dollar
     * prefix.
     */
    public static final String CONSISTENCY_LEVEL = "consistencyLevel";
    public static final String EVENTUAL = "eventual";
    public static final String TOP = "top";

    public static final String DOLLAR = "$";
    public static final String AMPERSAND = "&";
    public static final String QUESTION_MARK = "?";
    public static final String EQUALS = "=";

    public static final String CURRENT_PASSWORD = "currentPassword";
    public static final String NEW_PASSWORD = "newPassword";

    /**
     * needsAutoPagination treats null and 0 through 999 as a single page and any other size as
     * auto pagination: 999 gives false, while 1000 and -1 give true.
     */
    public static final Integer MAX_PAGE_SIZE = 999;

    /**
     * The Graph service root, taken from the system property msgraph.baseurl.
     */
    public static final String BASE_URL = System.getProperty("msgraph.baseurl", "https://graph.microsoft.com/v1.0");

    /**
     * Built from BASE_URL at class initialization, so msgraph.baseurl must be set before the class
     * first loads. With the default root these become .../v1.0/users and .../v1.0/users/delta, the
     * two roots buildRawUrl chooses between.
     */
    public static final String BASE_USERS_URL = BASE_URL + "/users";
    public static final String BASE_USERS_DELTA_URL = BASE_URL + "/users/delta";
}
