package com.sollario.configlib

import android.text.TextUtils
import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.parser.CacheKeyParser
import com.sollario.configlib.parser.ConfigParser
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReader
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.config.PSConfigTemplateFrame
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.NetworkUtils

/**
 * ConfigInstance is the core class for accepting and parsing configurations using the Reader SDK.
 */
open class ConfigInstance(
    /**
     * Returns the current [IReaderManager] used for downloading and parsing.
     *
     * @return the current [IReaderManager] used for downloading and parsing.
     */
    open val readerManager: IReaderManager
) {
    companion object {
        // Constant variable for logging
        @JvmStatic
        internal val TAG = ConfigInstance::class.java.simpleName
    }

    // Flag for downloading only on WIFI when requesting data
    open var mDownloadOnWifiOnly = false

    // Temporary storage for CacheKey
    open var mCacheKeys: CacheKeyModel? = null

    /**
     * Update the SollaRio Android Reader SDK's configuration settings.
     *
     * @param applicationGuid The applications unique id.
     * @param cacheKeyUrl (Optional) A custom URL to obtain the SDK's cacheKey from. Set to null to use the default.
     * @param configUrl (Optional) A custom URL to obtain the SDK's config from. Set to null to use the default.
     * @param cacheKeyListener (Optional) A [CacheKeyListener] that receives success/failure responses when downloading & parsing the cacheKey.
     * @param configListener (Optional) A [ConfigListener] that receives success/failure responses when downloading & parsing the config.
     * @return true if the cacheKey request was successfully sent off for download. Does not guarantee actual download success.
     */
    fun updateConfig(
        applicationGuid: String,
        cacheKeyUrl: String?,
        configUrl: String?,
        cacheKeyListener: CacheKeyListener?,
        configListener: ConfigListener?
    ): Boolean {
        try {
            // The return value covers only the cache-key request. UpdateConfigCacheKeyListener is
            // handed configUrl and configListener for the config step that follows.
            return downloadConfigCacheKey(
                cacheKeyUrl,
                applicationGuid,
                UpdateConfigCacheKeyListener(
                    cacheKeyListener,
                    this,
                    configUrl = configUrl,
                    applicationGuid = applicationGuid,
                    configListener = configListener
                )
            )
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e))
            // Only the cache-key listener hears of this failure; configListener is not called.
            cacheKeyListener?.failed(ContentException(Reason.EXCEPTION, TAG, e))
        }
        return false
    }

    /**
     * Update the SollaRio Android Reader SDK's cacheKey.
     *
     * @param url Selection of cacheKey to be downloaded from
     * @param applicationGuid String Application Guid
     * @param cacheKeyListener Optional callback to be notified of CacheKey download progress
     * @return true if the cacheKey request was sent off, false otherwise
     */
    open fun downloadConfigCacheKey(
        url: String?,
        applicationGuid: String,
        cacheKeyListener: CacheKeyListener?
    ): Boolean {
        try {
            // A null or empty url falls back to the urls_sdk_cacheKey resource; if the application
            // context is null there is no URL, false is returned and no listener is called. The
            // current time as cacheBuster makes every cache-key URL unique.
            return (if (url != null && !TextUtils.isEmpty(url)) url else readerManager.getApplicationContext()?.getString(R.string.urls_sdk_cacheKey))?.let { localUrl ->
                val url = localUrl.replace("{{{applicationGuid}}}", applicationGuid, false)
                    .replace("{{{cacheBuster}}}", System.currentTimeMillis().toString(), false)
                val contentOptions = ContentOptions()
                // cache_only is chosen only when Wi-Fi-only is set and the device is connected,
                // but not on Wi-Fi. With no connection at all, prefer_network is used.
                contentOptions.cacheStrategy =
                    if (mDownloadOnWifiOnly && NetworkUtils.isConnected(readerManager.getApplicationContext()) && !NetworkUtils.isConnectedWifi(
                            readerManager.getApplicationContext()
                        )
                    ) {
                        "cache_only"
                    } else {
                        "prefer_network"
                    }
                // True is returned even when there is no content manager and nothing is requested.
                readerManager.getContentManager()
                    ?.getFeed(url, contentOptions, DownloadConfigCacheKeyListener(cacheKeyListener, this))
                return@let true
            } ?: false
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e))
            cacheKeyListener?.failed(ContentException(Reason.EXCEPTION, TAG, e))
        }
        return false
    }

    /**
     * Parse cacheKey.
     * @param feed A [Feed] object after downloaded from Server
     * @param cacheKeyListener Optional callback to be notified of CacheKey parsing progress
     * @return true if the cacheKey was parsed, false otherwise
     */
    fun parseCacheKey(feed: Feed?, cacheKeyListener: CacheKeyListener?): Boolean {
        // This returns false without calling the listener when there is no parser manager or the
        // parser yields null. The listener hears only of thrown exceptions, including feed content
        // that is not a String.
        try {
            (if (readerManager.getParserManager() != null) readerManager.getParserManager()
                ?.parse(getCacheKeyParser(), feed?.content as String?, null) as CacheKeyModel? else null)?.let { parsedCacheKey ->
                mCacheKeys = parsedCacheKey
                // mCacheKeys keeps the latest parsed key until the next successful parse.
                cacheKeyListener?.cacheKeyObtained(mCacheKeys)
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e))
            cacheKeyListener?.failed(ContentException(Reason.EXCEPTION, TAG, e))
        }
        return false
    }

    /**
     * Returns the default [CacheKeyParser].
     *
     * @return the default [CacheKeyParser].
     */
    open fun getCacheKeyParser(): CacheKeyParser {
        // This is open so subclasses can supply their own parser; a new one is built for each
        // parse.
        return CacheKeyParser()
    }

    /**
     * Returns the default [ConfigParser].
     *
     * @return the default [ConfigParser].
     */
    open fun getConfigParser(): ConfigParser {
        // Each call builds a new parser bound to this instance.
        return ConfigParser(this)
    }

    /**
     * Parse Config file.
     * @param feed A [Feed] object after downloaded from Server
     * @param configListener Optional callback to be notified of Config parsing progress
     * @return A boolean true if parse is a success
     */
    fun parseConfig(feed: Feed?, configListener: ConfigListener?): Boolean {
        // As in parseCacheKey, a null parse result returns false without notifying the listener.
        try {
            (if (readerManager.getParserManager() != null) readerManager.getParserManager()
                ?.parse(getConfigParser(), feed?.content as String?, null) as ConfigModel? else null)?.let { parsedConfig ->
                val psConfig: PSConfig = readerManager.getConfigManager()?.getConfig() ?: PSConfig()
                psConfig.editionRules = parsedConfig.editionRules

                // Screenshots are always allowed, whatever value the config held before.
                psConfig.allowScreenshots = true

                // Setup default config for Container
                if (psConfig.reader == null) {
                    psConfig.reader = PSConfigGenericReader()
                }
                if (psConfig.reader?.getSettings() == null) {
                    psConfig.reader?.settings = PSConfigGenericReaderSettings()
                }
                // The CMP consent is built from resources only when cmp_accountId is non-empty and
                // the parsed config carries none, so a server-supplied consent is kept. With no
                // app section, nothing is set.
                if (!TextUtils.isEmpty(
                        readerManager.getApplicationContext().getResources()
                            .getString(R.string.cmp_accountId)
                    ) && parsedConfig.app
                        ?.cmpConsent == null
                ) {
                    val cmpConsent: CmpConsent = CmpConsent(
                        readerManager.getApplicationContext().getString(R.string.cmp_accountId),
                        readerManager.getApplicationContext().getString(R.string.cmp_ccpaPmId),
                        readerManager.getApplicationContext().getString(R.string.cmp_gdprPmId),
                        readerManager.getApplicationContext().getString(R.string.cmp_usnatPmId),
                        readerManager.getApplicationContext().getString(R.string.cmp_pmId),
                        readerManager.getApplicationContext().getString(R.string.cmp_propertyId),
                        readerManager.getApplicationContext().getString(R.string.cmp_propertyName)
                    )
                    parsedConfig.app?.cmpConsent = cmpConsent
                }
                psConfig.reader?.getSettings()?.consumeNavBarSpaceWhenHidden

                // navbarOverlayMode is forced on regardless of the parsed settings.
                psConfig.reader?.getSettings()?.navbarOverlayMode = true

                // Apply the app's background colour to the reader
                psConfig.reader?.getSettings()?.backgroundColor = ColourUtils.convertRgbToColour(parsedConfig.app?.backgroundColor)
                // Header and footer are replaced even when absent, so a null page clears them; a
                // page that is not an IConfigNavigationBar makes the cast throw.
                psConfig.reader?.header = parsedConfig.header?.page as IConfigNavigationBar?
                psConfig.reader?.footer = parsedConfig.footer?.page as IConfigNavigationBar?

                // Template frame paddings, spacings and section auto grow/shrink settings
                val psConfigTemplateFrame: PSConfigTemplateFrame = PSConfigTemplateFrame()
                // These frame values are fixed here and never taken from the parsed config. Phones
                // get no portrait padding; tablets get 2 above and below each section.
                psConfigTemplateFrame.sectionTopPaddingPortraitTablet = 2.toFloat()
                psConfigTemplateFrame.sectionBottomPaddingPortraitTablet = 2.toFloat()
                psConfigTemplateFrame.sectionTopPaddingPortraitPhone = 0.toFloat()
                psConfigTemplateFrame.sectionBottomPaddingPortraitPhone = 0.toFloat()
                psConfigTemplateFrame.sectionTopPaddingLandscapeTablet = 2.toFloat()
                psConfigTemplateFrame.sectionBottomPaddingLandscapeTablet = 2.toFloat()
                psConfigTemplateFrame.sectionAutoGrowPortraitPhone =
                    PSConfigTemplateFrame.Option.Disabled
                psConfigTemplateFrame.sectionAutoGrowPortraitTablet =
                    PSConfigTemplateFrame.Option.Enabled
                psConfigTemplateFrame.sectionAutoGrowLandscapePhone =
                    PSConfigTemplateFrame.Option.Enabled
                psConfigTemplateFrame.sectionAutoGrowLandscapeTablet =
                    PSConfigTemplateFrame.Option.Enabled
                // The auto-grow caps are 20 for portrait phone and 40 for portrait tablet, and 10
                // for landscape on both.
                psConfigTemplateFrame.sectionAutoGrowMaximumPortraitPhone = 20.toFloat()
                psConfigTemplateFrame.sectionAutoGrowMaximumPortraitTablet = 40.toFloat()
                psConfigTemplateFrame.sectionAutoGrowMaximumLandscapePhone = 10.toFloat()
                psConfigTemplateFrame.sectionAutoGrowMaximumLandscapeTablet = 10.toFloat()
                // Auto-shrink stays off on phones in both orientations; only portrait tablet
                // enables it, and landscape tablet is left at the PSConfigTemplateFrame default.
                psConfigTemplateFrame.sectionAutoShrinkLandscapePhone =
                    PSConfigTemplateFrame.Option.Disabled
                psConfigTemplateFrame.sectionAutoShrinkPortraitPhone =
                    PSConfigTemplateFrame.Option.Disabled
                psConfigTemplateFrame.sectionAutoShrinkPortraitTablet =
                    PSConfigTemplateFrame.Option.Enabled
                psConfigTemplateFrame.articleBottomSpacing = 0.toFloat()
                psConfigTemplateFrame.articleTopSpacing = 120.toFloat()

                // The frame is applied to psConfig before it is installed.
                psConfig.setTemplateFrameConfig(psConfigTemplateFrame)
                readerManager.getConfigManager()?.setConfig(psConfig)

                // Callback & exit
                configListener?.configObtained(parsedConfig)
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e))
            configListener?.failed(ContentException(Reason.EXCEPTION, TAG, e))
        }
        return false
    }

    /**
     * Download the Config using the current [IContentManager].
     *
     * @param url             The URL to download from.
     * @param applicationGuid The app guid of this application.
     * @param cacheKeyModel   The cache key.
     * @param configListener  The [ConfigListener] to pass events into.
     * @return `true` if the download request was sent off, `false` otherwise.
     */
    fun downloadConfig(
        url: String?,
        applicationGuid: String,
        cacheKeyModel: CacheKeyModel?,
        configListener: ConfigListener?
    ): Boolean {
        try {
            // Unlike the cache-key URL, the cacheBuster here is the cache key's applicationCache,
            // so the config URL changes only when that value changes. With no cache key the
            // placeholder becomes empty, e.g. "?v={{{cacheBuster}}}" becomes "?v=".
            return (if (url != null && !TextUtils.isEmpty(url)) url else readerManager.getApplicationContext()?.getString(R.string.urls_sdk_config))?.let { localUrl ->
                val url = localUrl.replace("{{{applicationGuid}}}", applicationGuid, false)
                    .replace("{{{cacheBuster}}}", cacheKeyModel?.applicationCache ?: "", false)
                val contentOptions = ContentOptions()
                contentOptions.cacheStrategy =
                    if (mDownloadOnWifiOnly && NetworkUtils.isConnected(readerManager.getApplicationContext()) && !NetworkUtils.isConnectedWifi(
                            readerManager.getApplicationContext()
                        )
                    ) {
                        "cache_only"
                    } else {
                        "prefer_network"
                    }
                // As with the cache key, true is returned even without a content manager.
                readerManager.getContentManager()
                    ?.getFeed(url, contentOptions, DownloadConfigListener(configListener, this))
                return@let true
            } ?: false
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e))
            if (configListener != null) {
                configListener.failed(ContentException(Reason.EXCEPTION, TAG, e))
            }
        }
        return false
    }
}
