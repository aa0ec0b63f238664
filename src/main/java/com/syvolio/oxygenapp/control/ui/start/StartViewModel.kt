/*
 * Exposes a fixed greeting string as LiveData, set once when the view model is constructed.
 */
package com.syvolio.oxygenapp.control.ui.start

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StartViewModel : ViewModel() {

    private val _data = MutableLiveData<String>()

    /**
     * Read-only view; only this class can change the value.
     */
    val data: LiveData<String> = _data

    init {
        _data.value = "Hello, Jetpack"
    }
}
