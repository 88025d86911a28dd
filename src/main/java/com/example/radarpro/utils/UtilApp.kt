/*
 * Exposes a fixed version code of 121 through a read-only property.
 */
package com.example.radarpro.utils

object UtilApp {
    val versionCode: Int
        get() = 121

}
