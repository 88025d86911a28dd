/*
 * Gives every view model an observable progress flag, false at start.
 */
package com.example.radarpro.viewmodel

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    val progress = ObservableField(false)
}
