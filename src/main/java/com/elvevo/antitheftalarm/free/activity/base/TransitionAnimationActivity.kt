package com.elvevo.antitheftalarm.free.activity.base

import android.os.Bundle
import android.support.v4.app.FragmentActivity

/**
 * Base of the app's screens: fades a screen in when it opens and out when it closes.
 */
open class TransitionAnimationActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
