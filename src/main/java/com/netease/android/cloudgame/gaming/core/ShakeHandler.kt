/*
 * Forwards accelerometer readings to the game session as events, but only for games whose info
 * enables shaking. registerEvents must run first so that onGameInfo can receive the game info,
 * store it, and start the sensor listener. Readings are sent with no more than one event per 180
 * ms. Readings with fewer than three values, or with a null field, are dropped. stopListening
 * unregisters the listener.
 */
package com.netease.android.cloudgame.gaming.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import logging.Logger

class ShakeHandler(private val session: GameSession) : SensorEventListener {

    private var sensorManager: SensorManager? = null
    private var listening = false
    /**
     * Time of the last reading that was sent; dropped readings do not update it.
     */
    private var lastShakeTime: Long = 0
    private var gameInfo: GameInfo? = null

    fun registerEvents() {
        EventBuses.globalBus.register(this)
    }

    fun unregisterEvents() {
        sensorManager = null
        EventBuses.globalBus.unregister(this)
    }

    fun startListening() {
        if (listening) return
        // Needs game info received through onGameInfo with shake enabled; calling this earlier
        // does nothing.
        if (gameInfo == null || gameInfo!!.isEnableShake() != true) return
        listening = true
        sensorManager = CGApp.getApplication().getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also { sensor ->
            sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun stopListening() {
        if (!listening) return
        // unregisterEvents may already have cleared sensorManager, so the service is fetched again
        // to unregister.
        listening = false
        (sensorManager ?: CGApp.getApplication().getSystemService(Context.SENSOR_SERVICE) as? SensorManager)
            ?.unregisterListener(this)
    }

    @Subscribe("on_game_info")
    fun onGameInfo(gameInfo: GameInfo) {
        this.gameInfo = gameInfo
        if (gameInfo.isEnableShake() == true) {
            startListening()
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (!listening) return
        // Fewer than three values means no x, y and z, so the reading is ignored.
        if ((event?.values?.size ?: 0) <= 2) return

        val time = SystemClock.elapsedRealtime()
        // Example: readings at T, T+100 and T+200 ms are sent at T and T+200, while T+100 is
        // dropped because 100 is not above 180.
        if ((time - lastShakeTime) <= DELAY_TIME) return
        lastShakeTime = time
        val gx = event?.values?.get(0)
        val gy = event?.values?.get(1)
        val gz = event?.values?.get(2)
        val accuracy = event?.accuracy
        val timestamp = event?.timestamp

        if (CGApp.appInfo.isDebug) {
            Logger.info(TAG, "sensor change: gx = $gx, gy = $gy, gz = $gz, accuracy = $accuracy, timestamp = $timestamp")
        }

        if (gx != null && gy != null && gz != null && accuracy != null && timestamp != null) {
            session.sendEvent(26, gx, gy, gz, accuracy, timestamp)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val TAG = "ShakeHandler"
        private const val DELAY_TIME = 180L
    }
}
