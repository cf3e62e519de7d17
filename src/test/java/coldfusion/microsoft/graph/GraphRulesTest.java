/*
 * Checks the parts under the jobs without a server: URL building, token extraction, StructMapper's
 * mapping of written values to a struct, and the consumer maps that validate and copy a caller's
 * struct onto SDK objects. fill runs the filler over a fresh target and returns it, so one
 * assertion can inspect the filled object or catch the exception it throws. Structs are built with
 * the helper from GraphJobsTest.
 */
package coldfusion.microsoft.graph;

import static coldfusion.microsoft.graph.GraphServiceConstants.BASE_USERS_DELTA_URL;
import static coldfusion.microsoft.graph.GraphServiceConstants.BASE_USERS_URL;
import static coldfusion.microsoft.graph.GraphJobsTest.struct;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.microsoft.graph.mapper.PasswordChangeDetailsConsumer;
import coldfusion.microsoft.graph.mapper.StructMapper;
import coldfusion.microsoft.graph.mapper.UserCollectionRequestConfiguratorConsumer;
import coldfusion.microsoft.graph.mapper.UserConsumer;
import coldfusion.microsoft.graph.mapper.UsersDeltaRequestConfiguratorConsumer;
import coldfusion.runtime.Struct;

import com.microsoft.graph.models.DateTimeTimeZone;
import com.microsoft.graph.models.User;
import com.microsoft.graph.users.item.changepassword.ChangePasswordPostRequestBody;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on: URL building and token parsing, the mapping of answers to
 * structs, and the validation of incoming structs.
 */
class GraphRulesTest {

    /**
     * Uses the overload that visits every key of the consumer map, so a key missing from source
     * reaches its validators as null, which lets NotNullValidator report it.
     */
    private static <T> T fill(T target, Map<?, ?> source, ConsumerMap<T> consumers) {
        ValidatorFiller.INSTANCE.fillObject(target, source, consumers);
        return target;
    }

    @Test
    void autoPaginationIsNeededOnlyOutsideZeroToTheMaximumPageSize() {
        assertFalse(GraphServiceUtils.needsAutoPagination(null));
        assertFalse(GraphServiceUtils.needsAutoPagination(0));
        // The boundary is exact: 999 fits in one request, and 1000 already needs pagination, as
        // does -1.
        assertFalse(GraphServiceUtils.needsAutoPagination(999));
        assertTrue(GraphServiceUtils.needsAutoPagination(-1));
        assertTrue(GraphServiceUtils.needsAutoPagination(1000));
    }

    @Test
    void rawUrlsKeepTheirOrderAndEncodeOptionValues() {
        RequestConfigurator list = new RequestConfigurator();
        // The setters run in a scrambled order, yet the URL lists count, filter, orderby, search,
        // select, top and skiptoken in a fixed order. The skiptoken X%2BY passes through as given,
        // without encoding its percent sign a second time.
        list.setSkipToken("X%2BY");
        list.setTop(5);
        list.setSelect(new String[] {"id", "displayName"});
        list.setSearch("displayName:Ada L");
        list.setOrderBy(new String[] {"displayName desc", "surname"});
        list.setFilter("startswith(displayName,'A') and accountEnabled eq true");
        // Spaces become %20, orderby entries are joined by an encoded comma, and search is wrapped
        // in encoded double quotes; $count=true leads the list URL.
        assertEquals(BASE_USERS_URL + "?$count=true&$filter=startswith%28displayName%2C%27A%27%29%20and%20accountEnabled%20eq%20true"
                + "&$orderby=displayName%20desc%2Csurname&$search=%22displayName%3AAda%20L%22&$select=id%2CdisplayName&$top=5&$skiptoken=X%2BY",
                GraphServiceUtils.buildRawUrl(list));

        RequestConfigurator delta = new RequestConfigurator();
        delta.setDeltaToken("7");
        delta.setSelect(new String[] {"id"});
        // The delta URL has no $count and ends with the delta token; an empty configurator gives
        // the bare base URL with no question mark.
        assertEquals(BASE_USERS_DELTA_URL + "?$select=id&$deltatoken=7", GraphServiceUtils.buildRawUrl(delta, true));
        assertEquals(BASE_USERS_DELTA_URL, GraphServiceUtils.buildRawUrl(new RequestConfigurator(), true));
    }

    @Test
    void tokensRunFromTheirMarkerToTheEndOfTheLink() {
        assertEquals(Optional.of("s1"), GraphServiceUtils.parseNextLinkForSkipToken("http://h/v1.0/users?$top=2&$skiptoken=s1"));
        // The token runs to the end of the link, so later parameters come with it:
        // "$deltatoken=d1&$top=2" yields "d1&$top=2".
        assertEquals(Optional.of("d1&$top=2"), GraphServiceUtils.parseDeltaLinkForDeltaToken("http://h/v1.0/users/delta?$deltatoken=d1&$top=2"));
        assertEquals(Optional.empty(), GraphServiceUtils.parseNextLinkForSkipToken("http://h/v1.0/users?$top=2"));
        // A skiptoken in a delta link is not taken for a delta token.
        assertEquals(Optional.empty(), GraphServiceUtils.parseDeltaLinkForDeltaToken("http://h/v1.0/users/delta?$skiptoken=s1"));
    }

    @Test
    void structMapperRenamesODataKeysAndDropsNullsAndEmptyCollections() {
        StructMapper mapper = new StructMapper();
        // The OData keys are renamed: @odata.count becomes count, and the links are reduced to
        // their tokens as skiptoken and deltatoken.
        mapper.writeStringValue("@odata.count", "7");
        mapper.writeStringValue("@odata.nextLink", "http://h/v1.0/users?$skiptoken=s1");
        mapper.writeStringValue("@odata.deltaLink", "http://h/v1.0/users/delta?$deltatoken=d1");
        // A null string, a collection of nulls only, an empty collection and a collection of empty
        // objects are all dropped, and nulls inside a mixed collection are removed.
        mapper.writeStringValue("displayName", null);
        mapper.writeCollectionOfPrimitiveValues("businessPhones", Arrays.asList(null, null));
        mapper.writeCollectionOfPrimitiveValues("otherMails", List.of());
        mapper.writeCollectionOfPrimitiveValues("skills", Arrays.asList("java", null));
        mapper.writeCollectionOfObjectValues("events", List.of(new DateTimeTimeZone()));
        // An explicit writeNullValue keeps its key with null, unlike a null string.
        mapper.writeNullValue("mobilePhone");
        Struct expected = struct("count", "7", "skiptoken", "s1", "deltatoken", "d1", "skills", List.of("java"), "mobilePhone", null);
        assertEquals(expected, mapper.getObject());

        StructMapper counted = new StructMapper();
        // The OData key is matched regardless of case, and the count keeps the type it was written
        // with: Long here, String above.
        counted.writeLongValue("@ODATA.COUNT", 8L);
        // A next link without a skiptoken adds no key.
        counted.writeStringValue("@odata.nextLink", "http://h/v1.0/users?$top=2");
        assertEquals(Map.of("count", 8L), counted.getObject());
    }

    @Test
    void dateTimeTimeZoneBecomesTheDateOfThatInstant() {
        DateTimeTimeZone start = new DateTimeTimeZone();
        // Berlin is one hour ahead of UTC in January, so 09:30 local is 08:30Z.
        start.setDateTime("2026-01-02T09:30:00");
        start.setTimeZone("Europe/Berlin");
        StructMapper mapper = new StructMapper();
        mapper.writeObjectValue("start", start);
        assertEquals(Date.from(Instant.parse("2026-01-02T08:30:00Z")), mapper.getObject().get("start"));
    }

    @Test
    void userConsumerValidatesAgeGroupAndPasswordProfile() {
        ConsumerMap<User> consumers = UserConsumer.INSTANCE.getConsumerMap();
        // "yes" is read as true, and the MFA flag, which is absent, stays null.
        User user = fill(new User(), struct("ageGroup", "Minor",
                "passwordProfile", struct("password", "p", "forceChangePasswordNextSignIn", "yes")), consumers);
        assertEquals("Minor", user.getAgeGroup());
        assertEquals("p", user.getPasswordProfile().getPassword());
        assertTrue(user.getPasswordProfile().getForceChangePasswordNextSignIn());
        assertNull(user.getPasswordProfile().getForceChangePasswordNextSignInWithMfa());

        // The message lists the allowed values in sorted order.
        assertEquals("ageGroup must be one of [Adult, Minor, NotAdult]",
                assertThrows(IllegalArgumentException.class, () -> fill(new User(), struct("ageGroup", "Elder"), consumers)).getMessage());
        assertThrows(IllegalArgumentException.class,
                () -> fill(new User(), struct("passwordProfile", struct("password", "p", "forceChangePasswordNextSignInWithMfa", "maybe")), consumers));
        // A blank password is refused, as is a passwordProfile that is a plain string instead of a
        // struct.
        assertThrows(IllegalArgumentException.class, () -> fill(new User(), struct("passwordProfile", struct("password", " ")), consumers));
        assertThrows(IllegalArgumentException.class, () -> fill(new User(), struct("passwordProfile", "p"), consumers));
    }

    @Test
    void topIsRangeCheckedAndPasswordChangeNeedsBothPasswords() {
        ConsumerMap<RequestConfigurator> list = UserCollectionRequestConfiguratorConsumer.INSTANCE.getConsumerMap();
        ConsumerMap<RequestConfigurator> delta = UsersDeltaRequestConfiguratorConsumer.INSTANCE.getConsumerMap();
        // The list accepts -1 and the string "1000" converted to 1000, and refuses -2 and 2.5,
        // which is not whole.
        assertEquals(-1, fill(new RequestConfigurator(), struct("top", -1), list).getTop());
        assertEquals(1000, fill(new RequestConfigurator(), struct("top", "1000"), list).getTop());
        assertThrows(IllegalArgumentException.class, () -> fill(new RequestConfigurator(), struct("top", -2), list));
        assertThrows(IllegalArgumentException.class, () -> fill(new RequestConfigurator(), struct("top", 2.5), list));
        assertEquals(-1, fill(new RequestConfigurator(), struct("top", -1), delta).getTop());
        // The delta map refuses 5, which the list would accept, so its range for top is narrower.
        assertThrows(IllegalArgumentException.class, () -> fill(new RequestConfigurator(), struct("top", 5), delta));

        ConsumerMap<ChangePasswordPostRequestBody> password = PasswordChangeDetailsConsumer.INSTANCE.getConsumerMap();
        assertEquals("newPassword is required", assertThrows(IllegalArgumentException.class,
                () -> fill(new ChangePasswordPostRequestBody(), struct("currentPassword", "old"), password)).getMessage());
        // An empty currentPassword is refused as well as a missing newPassword.
        assertThrows(IllegalArgumentException.class,
                () -> fill(new ChangePasswordPostRequestBody(), struct("currentPassword", "", "newPassword", "new"), password));
    }
}
