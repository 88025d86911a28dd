/*
 * Shows a string-resource toast through the context App gives it, the application.
 */
package com.example.radarpro.utils

import android.content.Context
import android.widget.Toast
import javax.inject.Inject

class ToastApp @Inject constructor(private val context: Context) {

    fun show(resId: Int, duration: Int) {
        Toast.makeText(context, resId, duration).show()
    }
}
