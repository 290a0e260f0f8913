package com.elvevo.antitheftalarm.free

import android.content.Context

/** The armed mode and the PIN, kept in SharedPreferences. */
class ContextSessionData private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("session_data", Context.MODE_PRIVATE)

    var currentProtectedMode = PROTECTED_MODE.valueOf(prefs.getString(KEY_MODE, null) ?: PROTECTED_MODE.NONE.name)
    var userPinCode = prefs.getString(KEY_PIN, null) ?: ""

    fun overwritePrefData() {
        prefs.edit().putString(KEY_MODE, currentProtectedMode.name).putString(KEY_PIN, userPinCode).apply()
    }

    companion object {
        private const val KEY_MODE = "current_protected_mode"
        private const val KEY_PIN = "user_pin_code"
        private lateinit var instance: ContextSessionData

        fun init(context: Context) {
            instance = ContextSessionData(context)
        }

        fun getInstance() = instance
    }
}
