/*
 * Holds app-wide configuration on top of BaseConfig, with defaults that apply when a value is
 * absent. Most members are plain settings, and the methods derive values from them. They pick a
 * screen-size class from the display width in inches, an image config from the longer screen side,
 * and a placeholder drawable from a slot's first ad size. Version, package and store-link data
 * come from the private versionConfig. getScreenSize and getClosestScreenConfig sort the shared
 * config arrays in place.
 */
package com.selrator.config

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.main.paywall.PaywallConfig
import com.selrator.maincontroller.R
import com.selrator.utils.defaultBottomNavTabsList
import com.evrerel.adsinf.AdDimension
import com.evrerel.adsinf.AdsConfig
import com.evrerel.adsinf.InterstitialAdsConfig
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.evrerel.flagship.features.viewModel.GameModel
import com.evrerel.flagship.features.viewModel.GamesTrendingModel

/**
 * App specific configurations.
 *
 */
open class AppConfig : BaseConfig() {
    val version: Int = 0
    val isWordPress: Boolean = false
    val isSollaRio: Boolean = false
    val isPhone: Boolean = false
    val siteServiceUrl: String? = null
    var siteServiceMenuUrl: String? = null
    var siteServiceBarUrl: String? = null
    var siteServiceV2MenuUrl: String? = null
    var siteServiceV2BarUrl: String? = null
    val puzzmoGamesURL: String? = null
    val type: String? = null
    val articles: Articles? = null
    var settingsConfigUrl: String? = null
    var settingsOfflineConfigUrl: String? = null
    val searchId: String? = null
    val webviewToken: WebviewToken? = null

    val gaType: String = "tribune"

    val notifications: Notifications? = null
    val isVelsarix: Boolean = false
    val velsarixKey: String? = null
    val authType: String? = null
    val accountDeletionUrl: String = ""

    val paywall: PaywallConfig? = null
    /**
     * getScreenSize reads this before sections, so it wins when both are set.
     */
    @Deprecated("Key name correction. Define and use 'sections' key instead.")
    val sectionFronts: SectionFronts? = null
    val sections: SectionFronts? = null

    val auth0: Auth0Config? = null

    val gamesTrending: GamesTrendingModel? = null

    val games: List<GameModel>? = null

    val readIndicatorExpiry: ReadIndicatorExpiry? = null

    val ads: AdsConfig? = null

    val interstitialAds: InterstitialAdsConfig? = null

    val videoAdTagUrl: String? = null

    val ElriFenTenantUrl: String? = null

    val footerAd: AdsConfig? = null

    val useEntitlerForSubscriptionCreation: Boolean? = false

    /**
     * Copies the value useEntitlerForSubscriptionCreation holds when this initializer runs, false
     * by default, and does not follow that field afterwards.
     */
    val enableLiveBlogPolling: Boolean? = useEntitlerForSubscriptionCreation

    val liveBlogPollingInterval: Int = -1

    private val versionConfig: VersionConfig? = null

    val imageServiceUrl: String? = null

    val imageServiceKey: String? = null

    val imageConfigs: Array<ImageConfig>? = null

    val sollaRioPubID: String = ""

    val sollaRioShortCode: String = ""

    val yourNewsURL: String = ""

    val isLoginEnabled: Boolean = true

    var pushTopics: List<SubscriptionTopicModel>? = null


    /**
     * Read only through versionCode, getPackageName and appStoreLink, which fall back to 0 or an
     * empty string when it is absent.
     */
    class VersionConfig {
        val versionCode: Int = 0
        val appStoreLink: String? = null
        val packageName: String? = null
    }

    /**
     * With no thresholds configured the result is XSMALL. Otherwise it returns the screenSize of
     * the narrowest threshold wider than the device: 1080 px / 420 xdpi ≈ 2.57 in, checked against
     * 3.0 and 6.0, picks the 3.0 entry. If nothing is wider, or the matched entry has no
     * screenSize, it returns XLARGE, and MEDIUM only for an empty list.
     */
    fun getScreenSize(context: Context): ScreenSize? {
        // if sectionFront is not present get screensizeconfig from sections
        val fronts = sectionFronts ?: sections
        val screenSizeConfigs = fronts?.screenSizeConfigs ?: return ScreenSize.XSMALL
        val metrics = context.resources.displayMetrics
        val widthInches = metrics.widthPixels / metrics.xdpi
        // Sorting ascending by width is what makes the first match the narrowest qualifying
        // threshold, and it reorders the config's own list.
        screenSizeConfigs.sortWith(Comparator { info1, info2 -> if (info1.width < info2.width) -1 else if (info1.width == info2.width) 0 else 1 })
        var sizeInfo: ScreenSizeInfo? = null
        for (screenSizeConfig in screenSizeConfigs) {
            if (widthInches < screenSizeConfig.width) {
                sizeInfo = screenSizeConfig
                break
            }
        }
        sizeInfo?.screenSize?.let {
            return it
        }
        return if (screenSizeConfigs.isEmpty()) ScreenSize.MEDIUM else ScreenSize.XLARGE
    }

    /**
     * Returns null when there are no configs. Otherwise, after sorting by height, it returns the
     * first config whose smaller side exceeds the longer screen side, else the tallest one. On a
     * 1080x2340 screen, 1600x1200 fails and 3000x2500 is chosen.
     */
    fun getClosestScreenConfig(context: Context): ImageConfig? {
        val configs = imageConfigs
        if (configs == null || configs.isEmpty())
            return null;

        if (configs.size > 1) {
            configs.sortWith(compareBy { it.imgHeight })
        }
        val metrics = context.resources.displayMetrics
        val maxSize = Math.max(metrics.widthPixels, metrics.heightPixels)
        val largest = configs[configs.size - 1]
        for (conf in configs) {
            val size = Math.min(conf.imgHeight, conf.imgWidth)
            if (size > maxSize) return conf
        }
        return largest;
    }

    /**
     * Out-of-range slots fall back to slot 0, and only the slot's first size is checked. 300x250,
     * 728x90 and 320x50 get matching drawables, while any other size or an empty list gets the
     * big-box background.
     */
    open fun getOfflineViewResId(adSizesMN: List<List<AdDimension>>, slotPos: Int, isArticle: Boolean): Int {
        var resId = R.drawable.bigbox_ad_background_bitmap
        var slotPosActual = slotPos
        if (slotPos < 0 || slotPos >= adSizesMN.size) {
            slotPosActual = 0
        }
        // The range check still matters after the fallback, since slot 0 is invalid when adSizesMN
        // is empty.
        if (slotPosActual in 0 until adSizesMN.size &&
                adSizesMN[slotPosActual] != null && !adSizesMN[slotPosActual]!!.isEmpty()) {
                if (adSizesMN[slotPosActual]!![0].w == 300 && adSizesMN[slotPosActual]!![0].h == 250) {
                    resId = R.drawable.default_ad_300x250
                } else if (adSizesMN[slotPosActual]!![0].w == 728 && adSizesMN[slotPosActual]!![0].h == 90) {
                    resId = R.drawable.default_ad_728x90
                } else if (adSizesMN[slotPosActual]!![0].w == 320 && adSizesMN[slotPosActual]!![0].h == 50) {
                    resId = R.drawable.default_ad_320x50
                }
        }
        return resId
    }

    val versionCode: Int
        get() {
            return if (versionConfig != null) {
                versionConfig.versionCode
            } else {
                0
            }
        }

    fun getPackageName(): String {
        return versionConfig?.packageName ?: ""
    }

    val appStoreLink: String
        get() = versionConfig?.appStoreLink ?: ""

    /**
     * The comparison ignores case, so 'Auth0' also counts, and a null authType gives false.
     */
    val isAuth0: Boolean
        get() = authType != null && authType.equals("auth0", ignoreCase = true)


    // region Navigation
    data class BottomNavTabsModel(
            @SerializedName("title") val title:String,
            @SerializedName("isEnabled") val isEnabled:Boolean,
            @SerializedName("position") val position:Int)

    val bottomNavTabs : List<BottomNavTabsModel> = defaultBottomNavTabsList
    // endregion
}
