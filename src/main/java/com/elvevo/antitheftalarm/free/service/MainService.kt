package com.elvevo.antitheftalarm.free.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.IBinder
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import com.elvevo.antitheftalarm.free.ContextSessionData
import com.elvevo.antitheftalarm.free.PROTECTED_MODE
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.*
import com.elvevo.antitheftalarm.free.activity.AntiThiefActivity
import com.elvevo.antitheftalarm.free.passcode.PasscodeView
import com.elvevo.antitheftalarm.free.passcode.PasswordViewListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * Watches the armed mode's trigger and, when it fires, rings and shows the PIN pad over other apps
 * until the saved PIN is typed.
 */
class MainService : Service(), SensorEventListener, PasswordViewListener {
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val windowManager by lazy { getSystemService(Context.WINDOW_SERVICE) as WindowManager }

    /** The first accelerometer reading after motion was armed. */
    private var armedValues: FloatArray? = null
    private var wasNear = false
    private var alarm: ToneGenerator? = null
    private var passcodeView: PasscodeView? = null

    private val session get() = ContextSessionData.getInstance()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mode = session.currentProtectedMode
            if (intent.action == Intent.ACTION_POWER_DISCONNECTED && mode == CHARGING ||
                    intent.action == Intent.ACTION_HEADSET_PLUG && mode == HEADSET && intent.getIntExtra("state", 1) == 0) {
                startAlarm()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        registerReceiver(receiver, IntentFilter(Intent.ACTION_POWER_DISCONNECTED).apply { addAction(Intent.ACTION_HEADSET_PLUG) })
        watch(session.currentProtectedMode)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(receiver)
        stopWatching()
        stopAlarm()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AntiThiefActivity.StartAntiTheftMessageEvent) {
        watch(event.anti_type)
    }

    private fun watch(mode: PROTECTED_MODE) {
        stopWatching()
        val type = when (mode) {
            MOTION -> Sensor.TYPE_ACCELEROMETER
            PROXIMITY -> Sensor.TYPE_PROXIMITY
            else -> return
        }
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun stopWatching() {
        sensorManager.unregisterListener(this)
        armedValues = null
        wasNear = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val armed = armedValues ?: return run { armedValues = event.values.clone() }
            if ((0..2).sumOf { abs(event.values[it] - armed[it]).toDouble() } > MOTION_THRESHOLD) startAlarm()
        } else {
            // Near once the phone is in the pocket; far again means it was taken out.
            val near = event.values[0] < event.sensor.maximumRange
            if (wasNear && !near) startAlarm()
            wasNear = near
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun startAlarm() {
        if (passcodeView != null) return
        alarm = ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME).apply {
            startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK)
        }
        @Suppress("DEPRECATION")
        val overlayType = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        passcodeView = PasscodeView(this).also {
            it.setPasswordViewListener(this)
            windowManager.addView(it, WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT, overlayType, 0, PixelFormat.OPAQUE))
        }
    }

    private fun stopAlarm() {
        alarm?.release()
        alarm = null
        passcodeView?.let { windowManager.removeView(it) }
        passcodeView = null
    }

    override fun passwordCorrect(pinCode: String) {
        stopAlarm()
        stopWatching()
        session.currentProtectedMode = NONE
        session.overwritePrefData()
        EventBus.getDefault().post(AntiTheftEndMessageEvent())
    }

    class AntiTheftEndMessageEvent

    companion object {
        /** Summed change of the three axes, in m/s², that counts as the phone being moved. */
        private const val MOTION_THRESHOLD = 1.5
    }
}
