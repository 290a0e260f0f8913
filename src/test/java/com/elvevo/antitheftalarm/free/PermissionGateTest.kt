package com.elvevo.antitheftalarm.free

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elvevo.antitheftalarm.free.activity.MainActivity
import com.elvevo.antitheftalarm.free.activity.PermissionActivity
import com.elvevo.antitheftalarm.free.utils.AdminReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Job 1. Also the app's start here: the launcher intent opens the first screen, whose texts are printed. */
@RunWith(RobolectricTestRunner::class)
class PermissionGateTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): Activity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>,
                launcher.setClassName(app, info.name)).setup().get()
        printTexts(activity.window.decorView)
        return activity
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun background(activity: Activity, id: Int) = shadowOf(activity.findViewById<View>(id).background).createdFromResId

    @Test
    fun gateAsksEachPermissionAndOpensMainWhenGranted() {
        val activity = launch()
        assertTrue(activity is PermissionActivity)
        val buttons = listOf(R.id.draw_overlay_btn, R.id.device_admin_btn, R.id.read_phone_state)
        buttons.forEach { assertEquals(R.drawable.enable_notification_background, background(activity, it)) }

        activity.findViewById<View>(R.id.start_anti_theft).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.draw_overlay_btn).performClick()
        val overlay = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:" + app.packageName, overlay.dataString)
        activity.findViewById<View>(R.id.device_admin_btn).performClick()
        val admin = shadowOf(activity).nextStartedActivity
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.action)
        assertEquals(AdminReceiver::class.java.name, admin.getParcelableExtra<android.content.ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN)!!.className)
        activity.findViewById<View>(R.id.read_phone_state).performClick()
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null)
        assertEquals(R.drawable.permission_grant_background, background(activity, R.id.draw_overlay_btn))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(0))
        assertEquals(R.drawable.permission_grant_background, background(activity, R.id.read_phone_state))
        assertEquals(R.drawable.enable_notification_background, background(activity, R.id.device_admin_btn))

        activity.findViewById<View>(R.id.start_anti_theft).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun grantedGateForwardsAtOnce() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
