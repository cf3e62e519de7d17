package coldfusion.osgi.registry;

import coldfusion.osgi.services.MSGraphService;
import coldfusion.runtime.Struct;

/**
 * Stand-in for the host's registry service type: hands out a Microsoft Graph service for the given
 * details.
 */
public interface MSGraphRegistry {
    MSGraphService getServiceClient(Struct details);
}
