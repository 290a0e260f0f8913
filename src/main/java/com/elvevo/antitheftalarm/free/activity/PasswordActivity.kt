/*
 * Shows a passcode or pattern entry screen and saves the code the user confirms. The kind of entry
 * comes from the launching intent, and onCreate shows the matching view and hides the other. Once
 * the code is confirmed, passwordCorrect stores it in the shared session data, writes that data to
 * preferences and closes the screen.
 */
package com.elvevo.antitheftalarm.free.activity

import android.content.Context
import android.os.Bundle
import android.view.View

import com.elvevo.antitheftalarm.free.ContextSessionData
import com.elvevo.antitheftalarm.free.PASSCODE_TYPE
import com.elvevo.antitheftalarm.free.R
import com.elvevo.antitheftalarm.free.activity.base.TransitionAnimationActivity
import com.elvevo.antitheftalarm.free.passcode.PasswordViewListener

import kotlinx.android.synthetic.main.activity_password.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class PasswordActivity : TransitionAnimationActivity(), PasswordViewListener {
    /**
     * Read from the intent on first access; the launching intent must carry a PASSCODE_TYPE extra,
     * because casting a missing (null) extra to this non-null type throws.
     */
    val passcodeType: PASSCODE_TYPE by lazy { intent.getSerializableExtra("PASSCODE_TYPE") as PASSCODE_TYPE }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_password)
            // Exactly one of the two input views stays visible; GONE also removes the hidden one
            // from layout.
            when (passcodeType) {
                PASSCODE_TYPE.PASS_CODE -> {
                    passcode_view.visibility = View.VISIBLE
                    pattern_view.visibility = View.GONE
                }
                PASSCODE_TYPE.PATTERN -> {
                    passcode_view.visibility = View.GONE
                    pattern_view.visibility = View.VISIBLE
                }
            }
            passcode_view.withConfirmation = true;
            passcode_view.setPasswordViewListener(this)
    }

    /**
     * These listener events need no reaction here, so they are left empty.
     */
    override fun onAlarm() {
    }

    override fun passwordViewShow() {
    }

    override fun passwordWrong() {
    }

    override fun passwordViewHidden() {
    }

    /**
     * The code is put into the session singleton before overwritePrefData so that the write
     * includes it; finish then returns to the caller.
     */
    override fun passwordCorrect(pinCode: String) {
        ContextSessionData.getInstance().userPinCode = pinCode
        ContextSessionData.getInstance().overwritePrefData()
        finish()
    }
}
