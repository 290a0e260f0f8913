package com.elvevo.antitheftalarm.free

import android.app.Application

class AntiTheftApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ContextSessionData.init(this)
    }
}
