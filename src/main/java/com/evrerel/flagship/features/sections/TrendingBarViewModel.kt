/*
 * Holds breaking-bar and trending-bar visibility flags as LiveData, both starting false, and
 * changes them from coroutines in viewModelScope. Changes are posted rather than set, so observers
 * receive them on the main thread. Hiding or showing the trending bar waits 200 ms before posting.
 * modifyTrendingBarVisibility reads the current breaking-bar flag to decide whether to run the
 * caller's action.
 */
package com.evrerel.flagship.features.sections

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TrendingBarViewModel : ViewModel() {

    /**
     * Internal visibility lets same-module code reach the mutable flag; other code sees only
     * isBreakingBarDisplayed.
     */
    internal val _isBreakingBarDisplayed = MutableLiveData(false)
    val isBreakingBarDisplayed: LiveData<Boolean> = _isBreakingBarDisplayed

    fun postBreakingBarVisibility(visibility: Boolean) {
        viewModelScope.launch {
            try {
                _isBreakingBarDisplayed.postValue(visibility)
            } catch (e: Exception) {
                Log.e("postBreakingBarVisibilityException", e.stackTraceToString())
            }

        }
    }

    private val _hideTrendingBarLD = MutableLiveData(false)
    val hideTrendingBarLD: LiveData<Boolean> = _hideTrendingBarLD
    fun hideTrendingBar(hideTrending: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                // If the scope is cancelled during this wait, the cancellation exception is caught
                // and logged, and nothing is posted.
                delay(200)
                _hideTrendingBarLD.postValue(hideTrending)
            } catch (e: Exception) {
                Log.e("hideTrendingBarException", e.stackTraceToString())
            }
        }
    }

    fun modifyTrendingBarVisibility(method: () -> Unit, display: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                // The action runs in every case except two: display is true while the breaking bar
                // is shown, or the flag reads null. For example, display=true with the flag true
                // skips it.
                if (display && _isBreakingBarDisplayed.value == false) {
                    method()
                } else if (!display && _isBreakingBarDisplayed.value == false) {
                    method()
                } else if (!display && _isBreakingBarDisplayed.value == true) {
                    method()
                }
            } catch (e: Exception) {
                Log.e("modifyTrendingBarVisibilityException", e.stackTraceToString())
            }
        }
    }

}
