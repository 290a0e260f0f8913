// Stand-in for the rate-prompt library: asks once for a rating, remembered in SharedPreferences.
package com.google.firebase.driver

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

class RateDialog private constructor(private val activity: Activity) {

    /** Shows the prompt and returns true the first time; returns false ever after. */
    fun showRate(): Boolean {
        val prefs = activity.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE)
        if (prefs.getBoolean("shown", false)) return false
        prefs.edit().putBoolean("shown", true).apply()
        AlertDialog.Builder(activity).setMessage("Enjoying Anti Theft Alarm? Please rate it.")
                .setPositiveButton(android.R.string.ok, null).show()
        return true
    }

    companion object {
        fun build(activity: Activity) = RateDialog(activity)
    }
}
