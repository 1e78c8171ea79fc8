/*
 * Plugin that, on install, creates a LocationService and registers it as the LocationServiceApi,
 * and unregisters that service on uninstall.
 */
package location

import app.res2.PluginBase
import geo.LocationServiceApi

class LocationModule : PluginBase() {
    private lateinit var service: LocationServiceApi
    
    override fun install() {
        service = LocationService()
        registerService(LocationServiceApi::class.java, service)
    }
    
    override fun uninstall() {
        unregisterService(LocationServiceApi::class.java)
    }
}
