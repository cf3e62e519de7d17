package coldfusion.server.felix;

import java.util.Dictionary;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Stand-in for the host's helper that registers a bundle's service in the OSGi framework and
 * withdraws it again.
 */
public final class FelixUtil {
    private FelixUtil() {
    }

    public static ServiceRegistration<?> startBundle(BundleContext context, String bundleName, String serviceName, Object service, Dictionary<String, ?> properties) {
        return context.registerService(serviceName, service, properties);
    }

    public static void stopBundle(String bundleName, BundleContext context, ServiceRegistration<?> registration) {
        if (registration != null) {
            registration.unregister();
        }
    }
}
