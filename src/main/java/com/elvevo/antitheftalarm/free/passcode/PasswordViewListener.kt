package com.elvevo.antitheftalarm.free.passcode

/** What the PIN pad tells its owner; only passwordCorrect must be handled. */
interface PasswordViewListener {
    fun onAlarm() {}
    fun passwordViewShow() {}
    fun passwordWrong() {}
    fun passwordViewHidden() {}
    fun passwordCorrect(pinCode: String)
}
