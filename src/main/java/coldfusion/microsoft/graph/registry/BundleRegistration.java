/*
 * Builds the Graph service that the registry hands out. It is a Graph SDK client signed in with a
 * caller-supplied access token, pointed at a fixed base URL and wrapped together with the
 * application log.
 */
package coldfusion.microsoft.graph.registry;

import coldfusion.log.CFLogs;
import coldfusion.microsoft.graph.GraphServiceClient;
import coldfusion.microsoft.graph.GraphServiceConstants;
import coldfusion.microsoft.graph.TokenAuthenticationProvider;
import coldfusion.osgi.registry.MSGraphRegistry;
import coldfusion.osgi.services.MSGraphService;
import coldfusion.runtime.Struct;

public class BundleRegistration implements MSGraphRegistry {
    public BundleRegistration() {
    }

    public MSGraphService getServiceClient(Struct details) {
        // details must hold an access_token entry, and the cast throws ClassCastException if that
        // value is not a String.
        com.microsoft.graph.serviceclient.GraphServiceClient serviceClient = new com.microsoft.graph.serviceclient.GraphServiceClient(new TokenAuthenticationProvider((String)details.get("access_token")));
        // Replaces the SDK's default base URL so each request goes to
        // GraphServiceConstants.BASE_URL.
        serviceClient.getRequestAdapter().setBaseUrl(GraphServiceConstants.BASE_URL);
        // Each call builds a new client, and nothing is cached between calls.
        return new GraphServiceClient(serviceClient, CFLogs.APPLICATION_LOG);
    }
}
