package com.elvevo.antitheftalarm.free.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvevo.antitheftalarm.free.PASSCODE_TYPE
import com.elvevo.antitheftalarm.free.R
import com.elvevo.antitheftalarm.free.activity.PasswordActivity

/** The Setting tab: its entry opens the PIN screen to set the PIN. */
class SettingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        view.findViewById<View>(R.id.tv_set_pin).setOnClickListener {
            startActivity(Intent(activity, PasswordActivity::class.java).putExtra("PASSCODE_TYPE", PASSCODE_TYPE.PASS_CODE))
        }
        return view
    }

    companion object {
        fun newInstance() = SettingFragment()
    }
}
