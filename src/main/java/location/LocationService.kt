/*
 * Provides one-shot device locations to callbacks through the platform LocationManager, caching
 * the best fix seen so far. requestLocation either answers at once from the cache or queues the
 * callback in listeners. It then looks at the GPS, network and passive providers in that order,
 * delivering the first last-known fix no older than a minute or asking each enabled provider for a
 * single update. Every fix goes through onLocationChanged, which reports it, keeps it if
 * compareLocations prefers it, and hands the cached fix to each queued callback once before
 * dropping that callback. When the queue empties, updates are removed; onRegister must run first
 * to set locationManager.
 */
package location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import app.contract.GameRegistry
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import geo.LocationServiceApi
import logging.Logger

class LocationService : LocationServiceApi, LocationListener {
    private val TAG = "LocationService"
    /**
     * One minute: a last-known fix counts as fresh if its time is at most 60000 ms before now.
     */
    private val maxAgeMillis = 60 * 1000L
    
    private lateinit var locationManager: LocationManager
    /**
     * Best fix seen so far; this is what listeners receive, not necessarily the newest fix.
     */
    private var lastLocation: Location? = null
    /**
     * A set, so adding the same callback twice queues it once; each callback is removed right
     * after its single call.
     */
    private val listeners = HashSet<ParamCallback<Location>>()
    
    @SuppressLint("MissingPermission")
    private fun unregisterIfIdle() {
        if (listeners.isEmpty()) {
            Logger.info(TAG, "remove update")
            // Updates are removed only when the registry check on the fine-location permission
            // passes, the same check that guards requesting them.
            if (ServiceLocator.get(GameRegistry::class.java)
                    .isGameRegistered(Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationManager.removeUpdates(this)
            }
        }
    }
    
    // Returns 1 when location2 should replace location1: newer for the same provider,
    // otherwise preferred by provider in the order gps, network, passive.
    private fun compareLocations(location1: Location, location2: Location): Int {
        return if (location2.provider.equalsNonEmpty(location1.provider)) {
            // Equal times count as newer, so a repeated fix from the same provider still replaces
            // the cached one.
            if (location2.time >= location1.time) 1 else -1
        } else {
            if (location2.provider.equalsNonEmpty(LocationManager.GPS_PROVIDER)) {
                1
            } else if (location1.provider.equalsNonEmpty(LocationManager.GPS_PROVIDER)) {
                -1
            } else if (location2.provider.equalsNonEmpty(LocationManager.NETWORK_PROVIDER)) {
                1
            } else if (location1.provider.equalsNonEmpty(LocationManager.NETWORK_PROVIDER)) {
                -1
            } else if (location2.provider.equalsNonEmpty(LocationManager.PASSIVE_PROVIDER)) {
                1
            } else if (location1.provider.equalsNonEmpty(LocationManager.PASSIVE_PROVIDER)) {
                -1
            } else {
                // Pairs that match none of the checks above, such as two different unrecognised
                // providers, let the new location win.
                1
            }
        }
    }
    
    private fun isFresh(location: Location): Boolean {
        // Example: a fix taken 30 s ago gives 30000 <= 60000 and is fresh, while one 90 s old is
        // not; a time in the future gives a negative difference and also counts as fresh.
        return System.currentTimeMillis() - location.time <= maxAgeMillis
    }
    
    @SuppressLint("MissingPermission")
    override fun onUnregister() {
        super.onUnregister()
        if (ServiceLocator.get(GameRegistry::class.java)
                .isGameRegistered(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager.removeUpdates(this)
        }
    }
    
    override fun removeListener(callback: ParamCallback<Location>?) {
        callback?.let { listeners.remove(it) }
        // Also called after every delivery in onLocationChanged, so removing the last waiting
        // callback is what stops updates.
        unregisterIfIdle()
    }
    
    override fun onRegister() {
        // locationManager is lateinit and set only here, so requestLocation, removeListener and
        // onUnregister can fail if they reach it before onRegister has run.
        super.onRegister()
        val systemService = CGApp.getApplication().getSystemService(Context.LOCATION_SERVICE)
        locationManager = systemService as LocationManager
    }
    
    @SuppressLint("MissingPermission")
    override fun requestLocation(callback: ParamCallback<Location>?, forceUpdate: Boolean) {
        Logger.info(TAG, "requestLocation $callback, needCurrent $forceUpdate, lastLocation $lastLocation")
        
        if (ServiceLocator.get(GameRegistry::class.java)
                .isGameRegistered(Manifest.permission.ACCESS_FINE_LOCATION)) {
            var returnedLastLoc = false
            // With a cached fix and no force, the callback is answered now and not queued, but the
            // providers are still queried below, which can refresh the cache.
            if (!forceUpdate && lastLocation != null) {
                returnedLastLoc = true
                Logger.info(TAG, "return last location $lastLocation, ${TimeUtils.dateFormatHelper.formatMillis(lastLocation!!.time)}")
                callback?.call(lastLocation)
            }
            
            // Forced calls, or calls made before any fix is cached, wait in listeners for the next
            // onLocationChanged.
            if (!returnedLastLoc && callback != null && !listeners.contains(callback)) {
                listeners.add(callback)
            }
            
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logger.info(TAG, "gps enable")
                var lastKnownLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                // A fresh GPS fix is delivered at once and ends the search, so the network and
                // passive providers are not consulted.
                if (lastKnownLoc != null && isFresh(lastKnownLoc)) {
                    Logger.info(TAG, "last gps location $lastKnownLoc, ${TimeUtils.dateFormatHelper.formatMillis(lastKnownLoc!!.time)}")
                    onLocationChanged(lastKnownLoc)
                    return
                }
                // A stale or missing fix leads to a single update request and then to the next
                // provider, so up to three single updates can be pending, each delivered on the
                // main looper.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper())
            }
            
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Logger.info(TAG, "network enable")
                var lastKnownLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (lastKnownLoc != null && isFresh(lastKnownLoc)) {
                    Logger.info(TAG, "last network location $lastKnownLoc, ${TimeUtils.dateFormatHelper.formatMillis(lastKnownLoc!!.time)}")
                    onLocationChanged(lastKnownLoc)
                    return
                }
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper())
            }
            
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                Logger.info(TAG, "passive enable")
                var lastKnownLoc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                if (lastKnownLoc != null && isFresh(lastKnownLoc)) {
                    Logger.info(TAG, "last passive location $lastKnownLoc, ${TimeUtils.dateFormatHelper.formatMillis(lastKnownLoc!!.time)}")
                    onLocationChanged(lastKnownLoc)
                    return
                }
                locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, this, Looper.getMainLooper())
            }
        } else {
            Logger.warn(TAG, "check permission failed!")
            // When the permission check fails, a forced request gets null and others get the
            // cached fix, which may itself be null.
            if (forceUpdate) {
                callback?.call(null)
            } else {
                callback?.call(lastLocation)
            }
        }
    }
    
    override fun onFlushComplete(requestCode: Int) {
        super.onFlushComplete(requestCode)
        Logger.info(TAG, "onFlushComplete $requestCode")
    }
    
    override fun onLocationChanged(location: Location) {
        Logger.info(TAG, "location changed $location, ${location.provider}")
        // Every fix is reported, including ones that do not replace the cache.
        ReportServiceHolder.get().reportEvent(
            "lbs",
            mapOf(
                "longitude" to location.longitude,
                "latitude" to location.latitude
            )
        )
        
        // Example: with a cached network fix and a new passive fix, compareLocations returns -1,
        // so the network fix stays and is what the listeners receive.
        if (lastLocation == null || compareLocations(lastLocation!!, location) > 0) {
            lastLocation = location
        }
        
        // Iterates over a copy because removeListener mutates the set inside the loop; walking the
        // set directly would risk a ConcurrentModificationException.
        val iterator = listeners.toList().iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback.call(lastLocation)
            // Removing each callback after its call makes delivery one-shot; once the set is
            // empty, unregisterIfIdle drops any other pending provider requests.
            removeListener(callback)
        }
    }
    
    /**
     * Provider changes are only logged; they neither cancel nor re-issue requests.
     */
    override fun onProviderDisabled(provider: String) {
        Logger.info(TAG, "provider $provider disabled")
    }
    
    override fun onProviderEnabled(provider: String) {
        Logger.info(TAG, "provider $provider enabled")
    }
    
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Logger.info(TAG, "onStatusChanged, provider $provider, status $status")
    }
}
