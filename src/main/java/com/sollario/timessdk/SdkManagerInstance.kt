package com.sollario.timessdk

import com.sollario.timessdk.sdk.SdkManager

/** Holds the one SdkManager of the app once it has been set up. */
object SdkManagerInstance {

    @Volatile
    private var mSdkManager: SdkManager? = null

    @JvmStatic
    fun init(sdkManager: SdkManager) {
        mSdkManager = sdkManager
    }

    @JvmStatic
    fun getInstance(): SdkManager? {
        return mSdkManager
    }

    val instance: SdkManager?
        @JvmName("instance") get() = mSdkManager
}
