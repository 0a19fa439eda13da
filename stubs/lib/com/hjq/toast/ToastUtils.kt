// Stands in for com.hjq.toast.ToastUtils (not served by a registry): show() puts up a plain Toast
// on the application that init() was given.
package com.hjq.toast

import android.app.Application
import android.widget.Toast

object ToastUtils {
    private lateinit var application: Application

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show()
    }
}
