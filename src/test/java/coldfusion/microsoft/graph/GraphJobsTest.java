/*
 * Runs each MSGraphService job end to end against a GraphServer that a @BeforeEach starts and an
 * @AfterEach stops, so every test begins from the unchanged seed. The shared client is built in a
 * field initializer, which JUnit runs before @BeforeEach, so the client is created before the
 * server is up. Most tests write through one call and read the result back through getUser or
 * listUsers, so a single check covers both the request and the mapping of the answer to a struct.
 * GraphRulesTest reuses the struct helper.
 */
package coldfusion.microsoft.graph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.image.Image;
import coldfusion.microsoft.graph.registry.BundleActivator;
import coldfusion.microsoft.graph.registry.BundleRegistration;
import coldfusion.osgi.registry.MSGraphRegistry;
import coldfusion.osgi.services.MSGraphService;
import coldfusion.runtime.Struct;

import com.microsoft.kiota.serialization.UntypedNode;

import graph.GraphServer;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Each job through the bundle as the host joins it, against a fresh Graph stand-in that sends pages
 * of at most two users. Its seed holds Ada (signed in), Alan, Grace and Katherine (disabled).
 */
class GraphJobsTest {
    /**
     * Alan Turing's id in the seed, used wherever a job acts on a user other than the signed-in
     * one.
     */
    private static final String ALAN = "87d349ed-44d7-43e1-9a83-5f2406dee5bd";

    private GraphServer graph;
    /**
     * The token is the user principal name of the user who is signed in: getUser() with this
     * client returns Ada, and an unknown name such as "nobody" is refused.
     */
    private final MSGraphService ada = client("ada@example.com");

    @BeforeEach
    void startGraph() throws Exception {
        // A page size of 2 makes the seed of four users span two pages, which tests skiptoken and
        // top -1.
        graph = GraphServer.start("--port", System.getProperty("graph.test.port"), "--page-size", "2");
    }

    @AfterEach
    void stopGraph() {
        // Stopping after each test discards creations, updates and deletions, so a test such as
        // deletingAUser cannot change what a later test counts.
        graph.stop();
    }

    private static MSGraphService client(String token) {
        return new BundleRegistration().getServiceClient(struct("access_token", token));
    }

    /**
     * Reads pairs as alternating key and value, e.g. struct("top", 2, "search", "x") gives {top:
     * 2, search: "x"}; a non-String key fails the cast, and an odd count fails on the last key's
     * missing value.
     */
    static Struct struct(Object... pairs) {
        Struct struct = new Struct();
        for (int i = 0; i < pairs.length; i += 2) {
            struct.put((String) pairs[i], pairs[i + 1]);
        }
        return struct;
    }

    /**
     * Keeps page order; a user whose select left out displayName yields null.
     */
    private static List<Object> names(Struct page) {
        return ((List<?>) page.get("value")).stream().map(user -> ((Map<?, ?>) user).get("displayName")).collect(Collectors.toList());
    }

    @Test
    void startingTheBundleRegistersTheRegistryUntilItStops(@TempDir Path storage) throws Exception {
        // Framework storage goes in a temporary directory, so no bundle cache outlives the test.
        Framework framework = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            BundleActivator activator = new BundleActivator();
            // The activator is started against the framework's own context, not installed as a
            // bundle, so start and stop can be checked directly.
            activator.start(context);
            MSGraphRegistry registry = context.getService(context.getServiceReference(MSGraphRegistry.class));
            assertEquals("Ada Lovelace", registry.getServiceClient(struct("access_token", "ada@example.com")).getUser().get("displayName"));
            activator.stop(context);
            // Once stopped, the activator must have unregistered the registry, or the reference
            // would still resolve.
            assertNull(context.getServiceReference(MSGraphRegistry.class));
        } finally {
            framework.stop();
            // Waiting with timeout 0 waits without limit, so the framework has let go of storage
            // before the temporary directory is deleted.
            framework.waitForStop(0);
        }
    }

    @Test
    void listingUsers() {
        // The filter leaves out disabled Katherine, so count is 3 while this page holds only 2;
        // descending order gives Grace, Alan, then Ada on the next page.
        Struct first = ada.listUsers(struct("filter", "accountEnabled eq true", "orderby", List.of("displayName desc"),
                "select", List.of("id", "displayName"), "top", 2));
        assertEquals(3L, first.get("count"));
        assertEquals(List.of("Grace Hopper", "Alan Turing"), names(first));
        // Only the selected fields come back, plus @odata.type.
        assertEquals(Map.of("id", ALAN, "@odata.type", "#microsoft.graph.user", "displayName", "Alan Turing"), ((List<?>) first.get("value")).get(1));

        // The same options with the returned skiptoken fetch the remaining page.
        Struct next = ada.listUsers(struct("filter", "accountEnabled eq true", "orderby", List.of("displayName desc"),
                "select", List.of("id", "displayName"), "top", 2, "skiptoken", first.get("skiptoken")));
        assertEquals(List.of("Ada Lovelace"), names(next));

        // With top -1 every page is fetched; "displayName:o" matches each name with an o, which
        // leaves out Alan Turing, and no skiptoken remains after the last page.
        Struct all = ada.listUsers(struct("top", -1, "search", "displayName:o"));
        assertEquals(List.of("Ada Lovelace", "Grace Hopper", "Katherine Johnson"), names(all));
        assertNull(all.get("skiptoken"));
        // Without a filter the count includes disabled Katherine.
        assertEquals(4L, ada.listUsers().get("count"));
    }

    @Test
    void gettingAUser() {
        assertEquals("ada@example.com", ada.getUser().get("userPrincipalName"));
        assertEquals("Alan Turing", ada.getUser(ALAN).get("displayName"));
        assertEquals(Map.of("@odata.type", "#microsoft.graph.user", "jobTitle", "Mathematician"), ada.getUser(ALAN, struct("select", List.of("jobTitle"))));
        // select is also accepted as one string instead of a list.
        assertEquals(Map.of("@odata.type", "#microsoft.graph.user", "surname", "Lovelace"), ada.getUser(struct("select", "surname")));
    }

    @Test
    void creatingAUser() {
        String id = ada.createUser(struct("accountEnabled", true, "displayName", "Mary Jackson", "mailNickname", "mary",
                "userPrincipalName", "mary@example.com", "passwordProfile", struct("password", "Wind-Tunnel-5"),
                "customSecurityAttributes", struct("Engineering", struct("@odata.type", "#Microsoft.DirectoryServices.CustomSecurityAttributeValue", "Project", "Baker"))));
        // getUser takes a user principal name as well as an id.
        Struct mary = ada.getUser("mary@example.com");
        assertEquals(id, mary.get("id"));
        assertEquals("Mary Jackson", mary.get("displayName"));
        // Custom security attributes come back as UntypedNode values, with the inner struct as the
        // node's map value.
        UntypedNode engineering = (UntypedNode) ((Map<?, ?>) mary.get("customSecurityAttributes")).get("Engineering");
        assertEquals("Baker", ((UntypedNode) ((Map<?, ?>) engineering.getValue()).get("Project")).getValue());
        // The password profile is written but never read back.
        assertNull(mary.get("passwordProfile"));
        // The new user can sign in by using its own principal name as the token.
        assertTrue(client("mary@example.com").getUser().containsKey("id"));
    }

    @Test
    void updatingAUser() {
        // A comma-separated string becomes a list of trimmed entries, as the assertion on
        // businessPhones shows.
        ada.updateUser(struct("jobTitle", "Countess", "businessPhones", "+1 555 0100, +1 555 0101"));
        ada.updateUser(ALAN, struct("onPremisesExtensionAttributes", struct("extensionAttribute3", "bombe")));
        Struct me = ada.getUser();
        assertEquals("Countess", me.get("jobTitle"));
        assertEquals(List.of("+1 555 0100", "+1 555 0101"), me.get("businessPhones"));
        // Fields the update left out keep their old values.
        assertEquals("Ada Lovelace", me.get("displayName"));
        assertEquals(Map.of("extensionAttribute3", "bombe"), ada.getUser(ALAN).get("onPremisesExtensionAttributes"));
    }

    @Test
    void deletingAUser() {
        ada.deleteUser(ALAN);
        assertEquals(3L, ada.listUsers().get("count"));
        // A deleted user can no longer be read.
        assertThrows(GraphServiceException.class, () -> ada.getUser(ALAN));
    }

    @Test
    void usersDelta() {
        // With top -1 the first delta walks every page, and the server answers with delta token
        // "0".
        Struct first = ada.getUsersDelta(struct("top", -1, "select", List.of("displayName")));
        assertEquals(List.of("Ada Lovelace", "Alan Turing", "Grace Hopper", "Katherine Johnson"), names(first));
        assertEquals("0", first.get("deltatoken"));

        ada.updateUser(ALAN, struct("jobTitle", "Codebreaker"));
        ada.deleteUser("grace@example.com");
        // Passing the first token returns only what changed since: Alan's update, then Grace's
        // removal, and the token moves on to "2".
        Struct changes = ada.getUsersDelta(struct("deltatoken", first.get("deltatoken"), "select", List.of("id", "jobTitle")));
        List<?> value = (List<?>) changes.get("value");
        assertEquals("Codebreaker", ((Map<?, ?>) value.get(0)).get("jobTitle"));
        // A removed user appears only with an @removed entry.
        assertTrue(((Map<?, ?>) value.get(1)).containsKey("@removed"));
        assertEquals(2, value.size());
        assertEquals("2", changes.get("deltatoken"));
    }

    @Test
    void changingThePassword() {
        // Ada's seed password works once; after the change the old password is refused, and the
        // new one works.
        ada.changePassword(struct("currentPassword", "Analytical-Engine-1", "newPassword", "Difference-Engine-2"));
        assertThrows(GraphServiceException.class,
                () -> ada.changePassword(struct("currentPassword", "Analytical-Engine-1", "newPassword", "Difference-Engine-3")));
        ada.changePassword(struct("currentPassword", "Difference-Engine-2", "newPassword", "Difference-Engine-3"));
    }

    @Test
    void revokingSignInSessions() {
        // Truncates now to whole seconds, e.g. 12.345 s becomes 12.000 s, so a stamp kept with
        // whole-second precision and taken after this point is not judged earlier.
        Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
        ada.revokeSignInSessions();
        ada.revokeSignInSessions(ALAN);
        Struct select = struct("select", List.of("signInSessionsValidFromDateTime"));
        assertFalse(((Date) ada.getUser(select).get("signInSessionsValidFromDateTime")).before(before));
        assertFalse(((Date) ada.getUser(ALAN, select).get("signInSessionsValidFromDateTime")).before(before));
    }

    @Test
    void updatingGettingAndDeletingTheProfilePhoto() throws Exception {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 27, '[', '0', 'm'};
        ada.updateProfilePhoto(new Image(picture));
        // The test expects even two bytes that form no picture to round-trip unchanged.
        ada.updateProfilePhoto(ALAN, new Image(new byte[] {1, 2}));
        // A null format returns the bytes exactly as they were given.
        assertArrayEquals(picture, ((Image) ada.getProfilePhoto()).getImageBytes(null));
        assertArrayEquals(new byte[] {1, 2}, ((Image) ada.getProfilePhoto(ALAN)).getImageBytes(null));
        ada.deleteProfilePhoto();
        ada.deleteProfilePhoto(ALAN);
        // Once deleted, reading the photo throws for either user.
        assertThrows(GraphServiceException.class, ada::getProfilePhoto);
        assertThrows(GraphServiceException.class, () -> ada.getProfilePhoto(ALAN));
    }

    @Test
    void errorPaths() {
        // A blank id in getUser throws GraphServiceException, while an empty id in
        // deleteProfilePhoto throws IllegalArgumentException, so the two methods differ in
        // exception type.
        GraphServiceException emptyId = assertThrows(GraphServiceException.class, () -> ada.getUser(" "));
        assertEquals("The user id passed to getUser must not be null or empty.", emptyId.getMessage());
        assertEquals("The user id passed to deleteProfilePhoto must not be null or empty.",
                assertThrows(IllegalArgumentException.class, () -> ada.deleteProfilePhoto("")).getMessage());

        GraphServiceException missing = assertThrows(GraphServiceException.class, () -> ada.updateUser("nobody", struct("jobTitle", "x")));
        assertEquals("Could not update the user.", missing.getMessage());
        // The message names the failed job, and getDetail carries the server's own error text.
        assertEquals("Resource 'nobody' does not exist or one of its queried reference-property objects are not present.", missing.getDetail());

        // A raw byte array and a file name are both refused; only an Image is accepted here.
        assertThrows(IllegalArgumentException.class, () -> ada.updateProfilePhoto(new byte[] {1}));
        assertThrows(IllegalArgumentException.class, () -> ada.updateProfilePhoto(ALAN, "picture.png"));
        assertEquals("Access token is empty or invalid.", assertThrows(GraphServiceException.class, () -> client("nobody").getUser()).getDetail());
    }
}
