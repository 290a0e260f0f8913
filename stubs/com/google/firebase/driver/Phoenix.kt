// Stand-in for the ad start-up library, which is not rebuilt here: it starts nothing.
package com.google.firebase.driver

import android.content.Context

object Phoenix {
    @Suppress("UNUSED_PARAMETER")
    fun Init(context: Context) {
    }
}
