package com.sollario.timessdk.sdk

import android.app.Application
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.sollario.configlib.model.AppRatingConfig
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Settings
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.sdk.published.IPublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.utilities.Listeners

/**
 * Sdk Manager interface, implemented by [SdkManager]
 */
interface ISdkManager {

    /**
     * Initialises the SDK.
     * @param application this value must be the Application implementation
     */
    fun initSdk(application: Application, apiKey:String, startupListener: ReaderManager.StartupListener? = null)

    /**
     * Returns the reader manager instance
     */
    fun getReaderManager(): IReaderManager?

    /**
     * Gets the latest configuration item model objects for client reader config
     */
    fun getConfigModel(): ConfigModel?

    /**
     * Sets the latest configuration model objects for client reader config
     * @param configModel this should be the latest ConfigModel objects for client
     */
    fun setConfigModel(configModel: ConfigModel?, configListener: ConfigListener? = null)


    /**
     * Flags whether we should download only on wifi
     */
    fun shouldDownloadOnWifiOnly():Boolean

    /**
     * Flags whether we should use the PublishedEditions implementation
     */
    fun isUsingPublishedEditions():Boolean

    /**
     * Returns the GUID identifier related to the Application
     */
    fun getApplicationId():String?

    /**
     * Gets the default setting for showing double page mode or
     * single page mode on load within the client
     */
    fun getShouldUseDoublePageModeDefault(): Boolean

    /**
     * Gets the default setting for fit to width in the client
     */
    fun getShouldUseFitToWidthDefault(): Boolean

    /**
     * Gets the default setting for whether the reader should allow double tap to zoom on pages.
     */
    fun getShouldAllowDoubleTapToZoomDefault(): Boolean

    /**
     * Flags whether the reader should allow double tap to zoom on pages
     */
    fun shouldAllowDoubleTapToZoom(): Boolean

    /**
     * Flags whether we should prompt a user for download while reading
     */
    fun shouldPromptForDownloadWhileReading(): Boolean
        
    /**
     * Flags whether we are downloading editions while reading
     */
    fun shouldDownloadWhileReading():Boolean

     /**
     * Gets the latest AppRatingConfig and applies a boolean based on
     * required logic to check if we should attempt to prompt the user for app rating
     * @return boolean flags whether we should ask the user for app rating
     */
    fun shouldPromptForAppRating():Boolean

    /**
     * Loads the settings menu items against the setting defaults set against the
     * reader.
     * @return boolean flags whether we could load settings successfully
     */
    fun loadSettings():Boolean

    /**
     * Deletes all cached editions and related data
     */
    fun deleteEverything(context:AppCompatActivity, listener:Listeners.CompleteFailedListener?)

    /**
     * Save low res flagging for an edition
     */
    fun saveLowResEdition(editionGuid:String?)

    /**
     * Check if we should use low res assets or not based on GUID
     */
    fun shouldUseLowResImages(editionGuid:String?):Boolean

    /**
     * Checks whether we need to fallback to low res image
     */
    fun checkAsset(shouldUseLowRes: Boolean, image: String?, imageSmall: String?, editionGuid: String?): String?

    /**
     * Flags that low res images are not available
     */
    fun lowResNotAvailable()

    /**
     * Downloads preview editions
     */
    fun downloadPreviewEditions(url: String? = null, cacheBuster: String? = null, editionCount: Int? = null,
                                accountGuid: String? = null, applicationGuid: String? = null,
                                publicationGuid: String? = null, editionsListener: ListEditionsListener? = null)

    /**
     * Restarts the app
     */
    fun restartApp(context: AppCompatActivity)


    /**
     * Gets the app rating configuration
     */
    fun getAppRatingConfig():AppRatingConfig?

    /**
     * The active publishedEditionsManager instance for further api interaction
     */
    val publishedEditionsManager: IPublishedEditionsManager?

    /**
     * Override to customise the downloader class in manager
     */
    fun getPublishedDownloaderClass():Class<out IPublishedEditionDownloader>

    /**
     * Override to customise the downloader class in manager
     */
    fun getReadOnTheFlyDownloaderClass():Class<out IPublishedEditionDownloader>

    /**
     * Override to customise the list editions parser
     */
    fun getListEditionsParser():BasicParser<TemplateEdition>?

    /**
     * override point to return a customised IPublishedEditionsManager instance for the sdk to use
     */
    fun createPublishedEditionsManager(readerManager: IReaderManager, downloadManager: IPublishedEditionsDownloadManager):IPublishedEditionsManager

    /**
     * Returns the logo for the passed edition
     */
    fun getLogo(templateEdition: TemplateEdition?):String?

    /**
     * Transforms the settings into a config menu
     */
    fun transformSettingsMenu(settings: Settings?):IConfigMenu?

    /**
     * Gets the current text size of the reader manager
     */
    val currentTextSize:Float

    /**
     * Gets the screen density scale of the current device
     */
    val screenDensityScale:Float

    /**
     * Returns the local path of the placeholder image
     */
    fun getPlaceholderImagePath():String?

    /**
     * Returns the url of the placeholder image
     */
    fun getPlaceholderImageUrl():String?

    /**
     * Formats a timestamp into a date string
     */
    fun formatTimeStampToDate(input: Long):String?

    /**
     * Formats a timestamp into a date string
     */
    fun formatTimeStampToDate(input: String?):String?

    /**
     * Formats a timestamp into a short date string
     */
    fun formatTimeStampToShortDate(input: String?):String?

    /**
     * A function to handle the version title clicked on settings page
     * @param clicked - this represents the view that has been clicked on
     */
    fun handleVersionClicked(clicked: View?)

    /**
     * Get the dev mode state
     * @return whether library is in dev mode or not
     */
    fun isDebugMode(): Boolean

    /**
     * Set the debug mode value
     * @param isDebugMode provide the mode value to set
     */
    fun setDebugMode(isDebugMode: Boolean)

    /**
     * Download list of available editions filtered by Settings
     * @param url the url for the list editions
     * @param cacheBuster the cache buster to pass
     * @param editionCount number of editions to retrieve
     * @param publicationGuid to fetch on list editions (optional)
     * @param editionsListener for download process (optional)
     * @return success or failure
     */
    fun downloadListEditions(url:String? = null, cacheBuster:String? = null, editionCount:Int? = null,
                             publicationGuid:String? = null, editionsListener: ListEditionsListener? = null):Boolean

    /**
     * Process list editions response
     * @param feed of ListEditions items from response
     * @param guid the publication guid the list was fetched for (the application guid when none)
     * @param editionsListener to return successful/failure
     * @return success or failure
     */
    fun parseListEditions(feed:Feed?,  guid: String, editionsListener: ListEditionsListener? = null):Boolean

    /**
     * Returns the default logic enabled value for passed item, based on [IConfigItem] interface.
     */
    fun isSettingEnabled(configItem: IConfigItem?):Boolean

    /**
     * Returns the default logic active value for passed item, based on [IConfigItem] interface.
     */
    fun isSettingActive(configItem: IConfigItem?):Boolean

    /**
     * Default for downloading while reading SDK wide
     */
    val downloadWhileReadingDefault:Boolean

    /**
     * Default for prompting user for downloading while reading SDK wide
     */
    val promptForDownloadWhileReadingDefault:Boolean

    /**
     * Updates whether downloading while reading is enabled and active in currently
     * loaded settings config.
     */
    fun updateDownloadWhileReading()

    /**
     * Default for downloading images in a lower res
     */
    val lowResImagesDefault:Boolean

    /**
     * Updates the config based on remote service
     * When cacheKey returns there is new data, the optional configListener return the latest Config object
     * Return boolean values for success or failure in making the service calls
     * @return boolean flags success or failure in making network requests
     */
    fun updateConfig(applicationGuid: String, cacheKeyUrl: String? = null, configUrl: String? = null, cacheKeyListener: CacheKeyListener? = null, configListener: ConfigListener? = null):Boolean

}
