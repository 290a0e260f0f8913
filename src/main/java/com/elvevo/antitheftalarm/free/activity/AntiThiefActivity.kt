/*
 * Hosts the arming screen for one protection mode, passed in by the launching intent, and drives
 * that mode from "chosen" to "active". Motion and proximity modes arm after a one-second-step
 * countdown that a ringing call pauses and an idle call state resumes. Charging and headset modes
 * arm at once and are cleared again when the screen is destroyed. Activation writes the mode into
 * the shared ContextSessionData singleton and saves it. Motion and proximity activation also
 * announces the mode on EventBus. The screen closes itself when an end event arrives, or on resume
 * once the shared mode has gone back to NONE.
 */
package com.elvevo.antitheftalarm.free.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elvevo.antitheftalarm.free.ContextSessionData
import com.elvevo.antitheftalarm.free.PROTECTED_MODE
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.CHARGING
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.HEADSET
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.MOTION
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.NONE
import com.elvevo.antitheftalarm.free.PROTECTED_MODE.PROXIMITY
import com.elvevo.antitheftalarm.free.R
import com.elvevo.antitheftalarm.free.activity.base.TransitionAnimationActivity
import com.elvevo.antitheftalarm.free.fragment.BasicFragment
import com.elvevo.antitheftalarm.free.service.MainService
import com.elvevo.antitheftalarm.free.utils.Ultility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AntiThiefActivity : TransitionAnimationActivity(), View.OnClickListener {

    /**
     * Read lazily from the "motionOption" intent extra; the cast throws if the extra is missing or
     * of another type.
     */
    val motionOption: BasicFragment.MotionOption by lazy {
        intent.getSerializableExtra("motionOption") as BasicFragment.MotionOption
    }

    /**
     * Seconds left before arming. Each tick decrements it before showing it, so 6 shows 5 down to
     * 1 and arms on the sixth tick, about six seconds after posting.
     */
    var countDownTime = 6
    val countDownHandler = Handler()
    // Ticks once per second; activates protection when the countdown reaches zero
    val mRunnable: Runnable by lazy{
        Runnable {
            countDownTime--

            (findViewById(R.id.tv_countdown) as TextView).text = if (countDownTime <= 0) "" else "Activate in $countDownTime seconds"

            // Re-posts itself only while time remains, so after arming no further tick is queued.
            if(countDownTime > 0) countDownHandler.postDelayed(mRunnable, 1000L)

            if (countDownTime <= 0) {
                ContextSessionData.getInstance().currentProtectedMode = motionOption.type
                ContextSessionData.getInstance().overwritePrefData()
                // Only this countdown path posts the start event; the charging and headset branch
                // in onCreate arms without sending it.
                EventBus.getDefault().post(StartAntiTheftMessageEvent().also { it.anti_type =  ContextSessionData.getInstance().currentProtectedMode})
                // Set last so the phone-state listener stops touching the countdown once
                // protection is on.
                isStartAntiTheft = true
            }
        }
    }

    /**
     * True once this screen has armed protection. onResume and the call listener both read it to
     * tell armed from still counting down.
     */
    var isStartAntiTheft: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_anti_thief)

        (findViewById(R.id.imv_back) as ImageView).setOnClickListener(this)
        updateUI()

        (findViewById(R.id.tv_countdown) as TextView).text = ""
        // Charging and headset need no settle-in delay, so they skip the countdown and arm
        // immediately.
        if (motionOption.type != CHARGING && motionOption.type != HEADSET) {
            countDownHandler.postDelayed(mRunnable, 1000)
        } else {
            (findViewById(R.id.tv_countdown) as TextView).text = "Exit will turn off protection"
            ContextSessionData.getInstance().currentProtectedMode = motionOption.type
            ContextSessionData.getInstance().overwritePrefData()
            isStartAntiTheft = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending tick so a countdown cannot arm protection after the screen is gone.
        countDownHandler.removeCallbacks(mRunnable)

        // Only charging and headset modes are turned off on exit; an armed motion or proximity
        // mode stays active after this screen closes.
        if(ContextSessionData.getInstance().currentProtectedMode == CHARGING || ContextSessionData.getInstance().currentProtectedMode == HEADSET) {
            ContextSessionData.getInstance().currentProtectedMode = NONE
            ContextSessionData.getInstance().overwritePrefData()
        }
    }

    override fun onResume() {
        super.onResume()

        // If this screen armed protection but the shared mode has since been reset to NONE
        // elsewhere, there is nothing left to show, so the screen closes.
        if (isStartAntiTheft && ContextSessionData.getInstance().currentProtectedMode == NONE) {
            isStartAntiTheft = false
            finish()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imv_back -> finish()
        }
    }

    /**
     * Picks the two instruction lines and the image for the current mode; NONE leaves both lines
     * null, so the text views are cleared.
     */
    fun updateUI() {
        var description1: SpannableString? = null
        var description2: SpannableString? = null

        when (motionOption.type) {
            MOTION -> {
                description1 = SpannableString(Ultility.fromHtml("<font color='#204cbe'>Freeze device on the table to </font><b><font color='#4cd964'>protect</font></b>."))
                description2 = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>Move it out will turn on the </font><b><font color='#ff3b30'>alarm</font></b>."))
                (findViewById(R.id.imv_description) as ImageView).setImageResource(R.drawable.ic_main_motion)
            }
            CHARGING -> {
                description1 = SpannableString(Ultility.fromHtml("<font color='#204cbe'>Charge device to </font><b><font color='#4cd964'>protect.</font></b>"))
                description2 = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>Unplug will turn on the </font><b><font color='#ff3b30'>alarm.</font></b>"))
                (findViewById(R.id.imv_description) as ImageView).setImageResource(R.drawable.ic_main_charge)
            }
            PROXIMITY -> {
                description1 = SpannableString(Ultility.fromHtml("<font color='#204cbe'>Put the device in the pocket to </font><b><font color='#4cd964'>protect.</font></b>"))
                description2 = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>Get it out will turn on the </font><b><font color='#ff3b30'>alarm.</font></b>"))
                (findViewById(R.id.imv_description) as ImageView).setImageResource(R.drawable.ic_main_pocket)
            }
            HEADSET -> {
                description1 = SpannableString(Ultility.fromHtml("<font color='#204cbe'>Plug headphone in to </font><b><font color='#4cd964'>protect.</font></b>"))
                description2 = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>Unplug will turn on </font><b><font color='#ff3b30'>alarm.</font></b>"))
                (findViewById(R.id.imv_description) as ImageView).setImageResource(R.drawable.ic_main_headphone)
            }
            else -> {
            }
        }
        // Enlarges the first "protect" in the rendered text by 1.3x; for "Charge device to
        // protect." that is characters 17 to 24.
        description1?.setSpan(RelativeSizeSpan(1.3f), description1.indexOf("protect"), description1.indexOf("protect") + "protect".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        description2?.setSpan(RelativeSizeSpan(1.3f), description2.indexOf("alarm"), description2.indexOf("alarm") + "alarm".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        (findViewById(R.id.tv_description1) as TextView).text = description1
        (findViewById(R.id.tv_description2) as TextView).text = description2
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainService.AntiTheftEndMessageEvent) {
        finish()
    }

    override fun onStart() {
        super.onStart()

        // Registration is paired with unregister in onStop, so events are only received while the
        // screen is started.
        EventBus.getDefault().register(this)

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The signal-strength flag is requested too, but only call-state changes are handled
        // below.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE or PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // LISTEN_NONE detaches the listener, matching the registration in onStart.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    // Restarts the countdown when a call ends and pauses it while the phone rings
    val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)

            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    if (!isStartAntiTheft) {
                        countDownHandler.removeCallbacks(mRunnable)
                        // Removing first leaves at most one pending tick. The countdown resumes
                        // from the current countDownTime rather than from 6.
                        countDownHandler.postDelayed(mRunnable, 1000)
                    }
                }
                TelephonyManager.CALL_STATE_RINGING -> {
                    if (!isStartAntiTheft) {
                        countDownHandler.removeCallbacks(mRunnable)
                    }
                }
            }
        }
    }

    /**
     * EventBus payload carrying the mode that has just been armed; anti_type must be set before
     * posting or reading it throws.
     */
    class StartAntiTheftMessageEvent {
        lateinit var anti_type: PROTECTED_MODE
    }
}
