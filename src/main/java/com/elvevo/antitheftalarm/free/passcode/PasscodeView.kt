package com.elvevo.antitheftalarm.free.passcode

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.elvevo.antitheftalarm.free.ContextSessionData

/** PIN pad. withConfirmation asks a new code twice; otherwise the code must be the saved PIN. */
class PasscodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var withConfirmation = false
    private var listener: PasswordViewListener? = null
    private val tvState = TextView(context)
    private var typed = ""
    private var firstCode: String? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        tvState.textSize = 24f
        addView(tvState)
        for (row in listOf("123", "456", "789", "0")) {
            addView(LinearLayout(context).apply {
                for (digit in row) addView(Button(context).apply {
                    text = digit.toString()
                    setOnClickListener { press(digit) }
                })
            })
        }
        showState()
    }

    fun setPasswordViewListener(listener: PasswordViewListener) {
        this.listener = listener
    }

    private fun press(digit: Char) {
        typed += digit
        if (typed.length == CODE_LENGTH) {
            val code = typed
            typed = ""
            if (withConfirmation && firstCode == null) {
                firstCode = code
            } else {
                val expected = if (withConfirmation) firstCode else ContextSessionData.getInstance().userPinCode
                firstCode = null
                if (code == expected) listener?.passwordCorrect(code) else listener?.passwordWrong()
            }
        }
        showState()
    }

    private fun showState() {
        tvState.text = (if (firstCode == null) "Enter PIN " else "Confirm PIN ") + "\u25CF".repeat(typed.length)
    }

    companion object {
        const val CODE_LENGTH = 4
    }
}
