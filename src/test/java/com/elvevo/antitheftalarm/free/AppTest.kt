package com.elvevo.antitheftalarm.free

import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.*
import com.elvevo.antitheftalarm.free.activity.AntiThiefActivity
import com.elvevo.antitheftalarm.free.activity.MainActivity
import com.elvevo.antitheftalarm.free.activity.PasswordActivity
import com.elvevo.antitheftalarm.free.fragment.BasicFragment
import com.elvevo.antitheftalarm.free.service.MainService
import com.elvevo.antitheftalarm.free.utils.AdminReceiver
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun type(pad: View, code: String) = code.forEach { digit -> pad.touchables.first { (it as Button).text == "$digit" }.performClick() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun assertOpens(activity: Class<*>, intent: Intent) = assertEquals(activity.name, intent.component!!.className)

fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

/** Jobs 1, 2, 3, 6 and 7, from the app's start: the launcher intent opens the first screen, whose texts are printed. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session get() = ContextSessionData.getInstance()

    private fun launch(): Activity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launcher.setClassName(app, name)).setup().get()
                .also { printTexts(it.window.decorView) }
    }

    private fun printTexts(view: View) {
        if (view is TextView) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun Activity.assertGranted(id: Int, granted: Boolean) = assertEquals(if (granted) R.drawable.permission_grant_background
            else R.drawable.enable_notification_background, shadowOf(findViewById<View>(id).background).createdFromResId)

    @Test
    fun gateAsksEachPermissionAndOpensMainWhenGranted() {
        val activity = launch()
        val screen = shadowOf(activity)
        listOf(R.id.draw_overlay_btn, R.id.device_admin_btn, R.id.read_phone_state).forEach { activity.assertGranted(it, false) }
        activity.click(R.id.start_anti_theft)
        assertNull(screen.nextStartedActivity)

        activity.click(R.id.draw_overlay_btn)
        val overlay = screen.nextStartedActivity
        assertEquals(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + app.packageName)).toUri(0), overlay.toUri(0))
        activity.click(R.id.device_admin_btn)
        assertEquals(ComponentName(app, AdminReceiver::class.java), screen.nextStartedActivity.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
        activity.click(R.id.read_phone_state)
        assertArrayEquals(arrayOf(READ_PHONE_STATE), screen.lastRequestedPermission.requestedPermissions)

        ShadowSettings.setCanDrawOverlays(true)
        screen.receiveResult(overlay, Activity.RESULT_OK, null)
        activity.assertGranted(R.id.draw_overlay_btn, true)
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        activity.onRequestPermissionsResult(0, arrayOf(READ_PHONE_STATE), intArrayOf(0))
        activity.assertGranted(R.id.read_phone_state, true)

        activity.click(R.id.start_anti_theft)
        assertOpens(MainActivity::class.java, screen.nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun grantedGateForwardsAtOnce() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        val activity = launch()
        assertOpens(MainActivity::class.java, shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mainStartsServiceAndSwitchesTabs() {
        val activity = startMain()
        assertOpens(MainService::class.java, shadowOf(app).nextStartedService)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        fun assertTab(selected: Int) {
            assertEquals(if (selected == 0) R.drawable.ic_basic_selected else R.drawable.ic_basic_normal,
                    shadowOf(activity.findViewById<ImageView>(R.id.imv_basic).drawable).createdFromResId)
            assertEquals(if (selected == 0) Color.WHITE else Color.parseColor("#204cbe"), activity.findViewById<TextView>(R.id.tv_basic).currentTextColor)
            assertEquals(Color.parseColor(if (selected == 1) "#204cbe" else "#2b82ee"), (activity.findViewById<View>(R.id.ll_setting).background as ColorDrawable).color)
        }
        assertTab(0)
        activity.click(R.id.ll_setting)
        assertTab(1)
        pager.beginFakeDrag()
        pager.fakeDragBy(pager.width.toFloat())
        pager.endFakeDrag()
        idle()
        assertTab(0)

        activity.onBackPressed()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun modeEntryOpensPinScreenUntilPinSavedThenArmScreen() {
        val activity = startMain()
        activity.click(R.id.tv_motion)
        assertEquals(PASSCODE_TYPE.PASS_CODE, shadowOf(activity).nextStartedActivity.getSerializableExtra("PASSCODE_TYPE"))
        session.userPinCode = "1234"
        for ((id, mode) in mapOf(R.id.tv_motion to MOTION, R.id.tv_charging to CHARGING, R.id.tv_pocket to PROXIMITY, R.id.tv_headset to HEADSET)) {
            activity.click(id)
            val next = shadowOf(activity).nextStartedActivity
            assertOpens(AntiThiefActivity::class.java, next)
            assertEquals(mode, (next.getSerializableExtra("motionOption") as BasicFragment.MotionOption).type)
        }
    }

    @Test
    fun settingTabSetsPinTypedTwice() {
        val activity = startMain()
        activity.click(R.id.ll_setting)
        idle()
        activity.click(R.id.tv_set_pin)
        val screen = Robolectric.buildActivity(PasswordActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        type(screen.findViewById(R.id.passcode_view), "12349999")
        assertEquals("", session.userPinCode)
        assertFalse(screen.isFinishing)
        type(screen.findViewById(R.id.passcode_view), "12341234")
        assertEquals("1234", session.userPinCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun savedModeAndPinAreReadBackOnRestart() {
        val before = session.apply { currentProtectedMode = PROXIMITY; userPinCode = "4321"; overwritePrefData() }
        (app as AntiTheftApplication).onCreate()
        assertNotSame(before, session)
        assertEquals(PROXIMITY, session.currentProtectedMode)
        assertEquals("4321", session.userPinCode)
    }
}
