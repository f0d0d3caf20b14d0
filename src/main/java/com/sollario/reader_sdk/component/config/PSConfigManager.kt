/*
 * Keeps the loaded PSConfig plus flags the app sets. Reader settings are read and written through
 * the held config, so they only take effect once setConfig has been called.
 */
package com.sollario.reader_sdk.component.config

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig

/** Holds the reader config the app loaded, and the page browser and sharing switches. */
open class PSConfigManager(protected val mReaderManager: IReaderManager?) : IConfigManager {
    private var mConfig: PSConfig? = null
    private var mConfigUrl: String? = null
    private var mNativeShareDisabled = false
    private var mPlaceholderImage: String? = null
    private var mShowPlaceholder = false

    /**
     * Each access builds a new EditionState, so no state carries over between callers.
     */
    open val editionStateInstance: EditionState
        get() = EditionState()

    override fun getConfig(): PSConfig? = mConfig
    override fun setConfig(config: PSConfig?) { mConfig = config }
    override fun getConfigUrl(): String? = mConfigUrl
    override fun setConfigUrl(url: String?) { mConfigUrl = url }
    override fun disableNativeShare(disable: Boolean) { mNativeShareDisabled = disable }
    override fun isNativeShareDisabled(): Boolean = mNativeShareDisabled
    override fun getPageBrowserPlaceholderImage(): String? = mPlaceholderImage
    override fun setPageBrowserPlaceholderImage(url: String?) { mPlaceholderImage = url }
    override fun showPageBrowserPlaceholderImage(show: Boolean) { mShowPlaceholder = show }
    override fun shouldShowPageBrowserPlaceholderImage(): Boolean = mShowPlaceholder
    /**
     * Gives -999 when no config, reader or settings is held.
     */
    override fun getReaderAutoHideNavBars(): Int = mConfig?.reader?.settings?.autoHideNavBars ?: -999
    /**
     * Does nothing while no config with reader settings is held.
     */
    override fun setReaderAutoHideNavBars(seconds: Int) { mConfig?.reader?.settings?.autoHideNavBars = seconds }
    override fun getApp(): Any? = mConfig?.app
    /**
     * With no config held, this reports broadsheet as true, and getAdvert below reports false.
     */
    override fun isBroadsheet(): Boolean = mConfig?.reader?.settings?.broadsheet ?: true
    override fun getAdvert(): Boolean = mConfig?.reader?.settings?.advert ?: false
}
