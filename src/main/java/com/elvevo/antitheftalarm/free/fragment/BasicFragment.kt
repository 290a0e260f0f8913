package com.elvevo.antitheftalarm.free.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvevo.antitheftalarm.free.ContextSessionData
import com.elvevo.antitheftalarm.free.PASSCODE_TYPE
import com.elvevo.antitheftalarm.free.PROTECTED_MODE
import com.elvevo.antitheftalarm.free.R
import com.elvevo.antitheftalarm.free.activity.AntiThiefActivity
import com.elvevo.antitheftalarm.free.activity.PasswordActivity
import java.io.Serializable

/** The Basic tab: a mode's entry arms it, or asks for a PIN first while none is saved. */
class BasicFragment : Fragment(), View.OnClickListener {

    class MotionOption(val type: PROTECTED_MODE) : Serializable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_basic, container, false)
        for (id in MODES.keys) view.findViewById<View>(id).setOnClickListener(this)
        return view
    }

    override fun onClick(view: View) {
        startActivity(if (ContextSessionData.getInstance().userPinCode.isEmpty())
            Intent(activity, PasswordActivity::class.java).putExtra("PASSCODE_TYPE", PASSCODE_TYPE.PASS_CODE)
        else
            Intent(activity, AntiThiefActivity::class.java).putExtra("motionOption", MotionOption(MODES.getValue(view.id))))
    }

    companion object {
        private val MODES = mapOf(R.id.tv_motion to PROTECTED_MODE.MOTION, R.id.tv_charging to PROTECTED_MODE.CHARGING,
                R.id.tv_pocket to PROTECTED_MODE.PROXIMITY, R.id.tv_headset to PROTECTED_MODE.HEADSET)

        fun newInstance() = BasicFragment()
    }
}
