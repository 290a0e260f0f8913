/*
 * Lists the permissions the alarm relies on, lets the user grant each one, and opens MainActivity
 * once the required ones are granted. Draw-over-other-apps and read-phone-state are required to
 * continue; device admin is offered and tracked on screen but not required. If both required
 * permissions are already granted when the screen opens, it goes straight to MainActivity.
 * Otherwise updateUI colours each button by its current state, and it runs again whenever a grant
 * flow returns through onActivityResult or onRequestPermissionsResult.
 */
package com.elvevo.antitheftalarm.free.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.LinearInterpolator

import com.elvevo.antitheftalarm.free.R
import com.elvevo.antitheftalarm.free.activity.base.TransitionAnimationActivity
import com.elvevo.antitheftalarm.free.utils.DeviceAdminUtils
import com.elvevo.antitheftalarm.free.utils.PermissionUtils
import com.elvevo.antitheftalarm.free.utils.Ultility
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator

import kotlinx.android.synthetic.main.activity_permission.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class PermissionActivity : TransitionAnimationActivity(), View.OnClickListener {

    companion object {
        /**
         * Static, so it can be checked from any Context without an instance of this screen; device
         * admin is deliberately not part of the check.
         */
        fun isPrimaryPermissionGrant(context: Context): Boolean {
            return PermissionUtils.hasDrawOverLaysPermission(context) &&
                    PermissionUtils.hasReadPhoneStatePermisison(context)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

            setContentView(R.layout.activity_permission)

        val text = SpannableString(Ultility.fromHtml("<font color='#204cbe'>Anti Theft Alarm </font><b><font color='#4cd964'>needs </font></b> <font color='#204cbe'> following permissions for the app to function as intended</font>"))
        // Enlarge the word "needs" in the title
        text.setSpan(RelativeSizeSpan(1.3f), text.indexOf("needs"), text.indexOf("needs")+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_title.text = text

        draw_overlay_btn.setOnClickListener(this)
        device_admin_btn.setOnClickListener(this)
        read_phone_state.setOnClickListener(this)
        start_anti_theft.setOnClickListener(this)
        // finish() after startActivity removes this screen from the back stack, so Back from
        // MainActivity does not return here.
        if(isPrimaryPermissionGrant(this)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        else{
            updateUI()
        }
    }

    /**
     * Recomputes every button from the live permission state rather than from stored flags, so it
     * is correct after any grant or revoke made outside the app.
     */
    fun updateUI(){
        draw_overlay_btn.setBackgroundResource(
                if(PermissionUtils.hasDrawOverLaysPermission(this))
                R.drawable.permission_grant_background else R.drawable.enable_notification_background)
        device_admin_btn.setBackgroundResource(if(DeviceAdminUtils.isDeviceAdminEnable(this))
            R.drawable.permission_grant_background else R.drawable.enable_notification_background)
        read_phone_state.setBackgroundResource(if(PermissionUtils.hasReadPhoneStatePermisison(this))
            R.drawable.permission_grant_background else R.drawable.enable_notification_background)

        // When ready, the start button fades from 0.5 to full opacity over 500 ms; onStop pins
        // alpha at 1.0 so it ends fully opaque.
        if(isPrimaryPermissionGrant(this)) {
            ViewAnimator.animate(start_anti_theft)
                    .alpha(0.5f, 1.0f)
                    .duration(500)
                    .onStop(object : AnimationListener.Stop {
                        override fun onStop() {
                            start_anti_theft.setAlpha(1.0f)
                        }
                    }).start()
        }
        else{
            // Dimming is only visual: the button stays clickable, and onClick handles the
            // not-ready case.
            start_anti_theft.setAlpha(0.5f)
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when(view?.id){
            draw_overlay_btn.id -> PermissionUtils.askDrawOverlayPermission(this)
            device_admin_btn.id -> DeviceAdminUtils.askDeviceAdminEnable(this)
            read_phone_state.id -> PermissionUtils.askReadPhoneStatePermission(this)
            start_anti_theft.id -> {
                if(isPrimaryPermissionGrant(this)) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                else {
                    // Each missing permission, device admin included, gets its own 500 ms shake,
                    // so the user can see which buttons still need action.
                    if (!PermissionUtils.hasDrawOverLaysPermission(this)) {
                        ViewAnimator.animate(draw_overlay_btn).shake()
                                .interpolator(LinearInterpolator())
                                .duration(500).start()
                    }

                    if (!DeviceAdminUtils.isDeviceAdminEnable(this)) {
                        ViewAnimator.animate(device_admin_btn).shake()
                                .interpolator(LinearInterpolator())
                                .duration(500).start()
                    }

                    if (!PermissionUtils.hasReadPhoneStatePermisison(this)) {
                        ViewAnimator.animate(read_phone_state).shake()
                                .interpolator(LinearInterpolator())
                                .duration(500).start()
                    }
                }
            }
        }
    }

    /**
     * Any returning result, whatever the request code, triggers a refresh, because the user may
     * have granted something on the settings screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        updateUI()
    }

    /**
     * Called after a runtime permission dialog closes; updateUI re-reads the actual state and does
     * not rely on grantResults.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        updateUI()
    }
}
