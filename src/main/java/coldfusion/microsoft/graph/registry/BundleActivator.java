/*
 * Hands OSGi an MSGraphRegistry service for the msgraph bundle by way of FelixUtil. It keeps the
 * returned registration for stop, so start must run before stop.
 */
package coldfusion.microsoft.graph.registry;

import coldfusion.osgi.registry.MSGraphRegistry;
import coldfusion.server.felix.FelixUtil;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class BundleActivator implements org.osgi.framework.BundleActivator {
    private ServiceRegistration<?> serviceReg;
    /**
     * Both startBundle and stopBundle get this one name, so they refer to the same bundle.
     */
    private final String bundleName = "msgraph";

    public BundleActivator() {
    }

    public void start(BundleContext bundleContext) {
        // Keep this registration so stop can hand back the same one.
        this.serviceReg = FelixUtil.startBundle(bundleContext, bundleName, MSGraphRegistry.class.getName(), new BundleRegistration(), null);
    }

    public void stop(BundleContext bundleContext) {
        // If start never ran, serviceReg is still null at this point.
        FelixUtil.stopBundle(bundleName, bundleContext, this.serviceReg);
    }
}
