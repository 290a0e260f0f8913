package com.elvevo.antitheftalarm.free.utils

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.Spanned
import com.elvevo.antitheftalarm.free.service.MainService

object Ultility {
    @Suppress("DEPRECATION")
    fun fromHtml(html: String): Spanned = Html.fromHtml(html)

    fun startService(context: Context) {
        context.startService(Intent(context, MainService::class.java))
    }
}
