package com.elvevo.antitheftalarm.free

import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.ImageView
import android.widget.TextView
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.*
import com.elvevo.antitheftalarm.free.activity.AntiThiefActivity
import com.elvevo.antitheftalarm.free.fragment.BasicFragment
import com.elvevo.antitheftalarm.free.passcode.PasscodeView
import com.elvevo.antitheftalarm.free.service.MainService
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit.SECONDS

/** Jobs 4 and 5: arming a mode, its trigger, the alarm and the PIN that stops it. */
@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session get() = ContextSessionData.getInstance()
    private val clock = shadowOf(Looper.getMainLooper())
    private lateinit var service: ServiceController<MainService>
    private val sensors get() = service.get().getSystemService(SensorManager::class.java)

    @Before
    fun startAppWithPin() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        session.userPinCode = "1234"
        startMain()
        service = Robolectric.buildService(MainService::class.java, shadowOf(app).nextStartedService).create()
    }

    @After
    fun stopService() {
        service.destroy()
    }

    private fun arm(mode: PROTECTED_MODE) = Robolectric.buildActivity(AntiThiefActivity::class.java,
            Intent(app, AntiThiefActivity::class.java).putExtra("motionOption", BasicFragment.MotionOption(mode))).setup()

    private fun pad() = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(Context.WINDOW_SERVICE))
            .views.filterIsInstance<PasscodeView>().singleOrNull()

    private fun sensor(type: Int): Sensor = sensors.getDefaultSensor(type) ?: ShadowSensor.newInstance(type).also { shadowOf(sensors).addSensor(it) }

    private fun send(sensor: Sensor, vararg values: Float) =
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build()).also { idle() }

    private fun broadcast(intent: Intent) = app.sendBroadcast(intent).also { idle() }

    @Test
    fun motionCountsDownPausingForCallsThenArms() {
        val screen = arm(MOTION)
        val activity = screen.get()
        assertEquals(R.drawable.ic_main_motion, shadowOf(activity.findViewById<ImageView>(R.id.imv_description).drawable).createdFromResId)
        val countdown = activity.findViewById<TextView>(R.id.tv_countdown)
        clock.idleFor(1, SECONDS)
        assertEquals("Activate in 5 seconds", countdown.text.toString())
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        clock.idleFor(3, SECONDS)
        assertEquals("Activate in 5 seconds", countdown.text.toString())
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        clock.idleFor(4, SECONDS)
        assertEquals(NONE, session.currentProtectedMode)
        clock.idleFor(1, SECONDS)
        assertEquals("MOTION", app.getSharedPreferences("session_data", 0).getString("current_protected_mode", null))

        screen.pause()
        session.currentProtectedMode = NONE
        screen.resume()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun movedPhoneRingsUntilSavedPin() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val screen = arm(MOTION).get()
        clock.idleFor(6, SECONDS)
        send(accelerometer, 0f, 0f, 9.8f)
        send(accelerometer, 0.1f, 0f, 9.8f)
        assertNull(pad())
        send(accelerometer, 3f, 1f, 9f)
        val pad = pad()!!
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        type(pad, "0000")
        assertSame(pad, pad())
        type(pad, "1234")
        assertNull(pad())
        assertEquals(NONE, session.currentProtectedMode)
        assertTrue(screen.isFinishing)
        send(accelerometer, 9f, 9f, 0f)
        assertNull(pad())
    }

    @Test
    fun takenOutOfPocketRings() {
        val proximity = sensor(Sensor.TYPE_PROXIMITY).also { shadowOf(it).setMaximumRange(5f) }
        arm(PROXIMITY)
        clock.idleFor(6, SECONDS)
        send(proximity, 5f)
        send(proximity, 0f)
        assertNull(pad())
        send(proximity, 5f)
        assertNotNull(pad())
    }

    @Test
    fun unpluggedChargerRingsOnlyWhileArmed() {
        broadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        assertNull(pad())
        val screen = arm(CHARGING).get()
        assertEquals("Exit will turn off protection", screen.findViewById<TextView>(R.id.tv_countdown).text.toString())
        broadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        type(pad()!!, "1234")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unpluggedHeadsetRingsAndClosingScreenDisarms() {
        val screen = arm(HEADSET)
        broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        assertNull(pad())
        broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        assertNotNull(pad())
        screen.pause().stop().destroy()
        assertEquals(NONE, session.currentProtectedMode)
    }
}
