/*
 * Logs to logcat: add at debug under one fixed tag, i at info under the caller's.
 */
package com.example.radarpro.utils

import android.util.Log
import javax.inject.Inject

class Logger @Inject constructor() {

    fun add(message: String) {
        Log.d("Logger", message)
    }

    companion object {
        fun i(tag: String, message: String) {
            Log.i(tag, message)
        }
    }
}
