// Stand-in for the ViewAnimator library, which no registry here serves: the calls this app makes,
// written on Android's own animators.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator

class ViewAnimator private constructor(private val view: View) {
    private val animators = mutableListOf<Animator>()
    private val set = AnimatorSet()

    fun alpha(vararg values: Float) = apply { animators += ObjectAnimator.ofFloat(view, View.ALPHA, *values) }

    fun shake() = apply {
        animators += ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
    }

    fun duration(millis: Long) = apply { set.duration = millis }

    fun interpolator(interpolator: Interpolator) = apply { set.interpolator = interpolator }

    fun onStop(listener: AnimationListener.Stop) = apply {
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = listener.onStop()
        })
    }

    fun start() = apply {
        set.playTogether(animators)
        set.start()
    }

    companion object {
        fun animate(view: View) = ViewAnimator(view)
    }
}

interface AnimationListener {
    interface Stop {
        fun onStop()
    }
}
