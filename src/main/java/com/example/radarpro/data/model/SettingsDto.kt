/*
 * The backend's settings, of which only the package name is read.
 */
package com.example.radarpro.data.model

data class SettingsDto(val packageName: String?)
