/*
 * A count that bound views observe through property i.
 */
package com.dorbeza.model

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.dorbeza.BR

class TopicsCount : BaseObservable() {
    /**
     * Writing count1 directly skips notifyPropertyChanged, so bound views are not refreshed.
     */
    var count1: Int = 0

    var i: Int
        @Bindable get() = count1
        set(count) {
            count1 = count
            notifyPropertyChanged(BR.i)
        }
}
