/*
 * Plugin entry point that publishes one ServiceImpl under the ServiceApi key on install and
 * removes that key on uninstall.
 */
package plugin;

import app.res2.PluginBase;
import service.ServiceApi;
import service.ServiceImpl;

public final class ServiceModule extends PluginBase {
    /**
     * The instance is created with the module, so a later reinstall registers the same object
     * again.
     */
    private final ServiceImpl serviceImpl = new ServiceImpl();

    @Override
    public void install() {
        registerService(ServiceApi.class, serviceImpl);
    }

    @Override
    public void uninstall() {
        unregisterService(ServiceApi.class);
    }
}
