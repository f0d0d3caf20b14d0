/*
 * Groups the string identifiers used for template configuration as compile-time constants: action
 * names, item type tags, flag and text-size value names, preference file names, preference keys
 * and item state names. Each group is a companion object inside a nested open class, and there is
 * also an enum of font roles. The groups share no state and need no call order. Only
 * TemplateTextSize has logic: it converts between the four scale factors and their names in both
 * directions, and unknown input falls back to medium.
 */
package com.sollario.configlib.util

open class TemplateConsts {

    /**
     * Five font roles with no attached values, so only each entry's name and declaration order
     * tell them apart.
     */
    enum class TemplateFonts {
        FONT_HEADLINE,
        FONT_SUBHEADLINE,
        FONT_DESCRIPTION,
        FONT_TITLE,
        FONT_SUBTITLE
    }

    /**
     * The casing of action names varies between entries ("Home" against "deleteAllData"), so any
     * exact string comparison has to use them as written. "login", "registerAccount", "helper" and
     * "privacyOptions" also appear as item type tags, so a bare string does not show which group
     * it came from.
     */
    open class TemplateAction {
        companion object {
            const val ACTION_NONE = "None"
            const val ACTION_RESTORE_PURCHASES = "restorePurchases"
            const val ACTION_OPEN_HELPERSCREENS = "helper"
            const val ACTION_GO_HOME = "Home"
            const val ACTION_GO_TOSECTION = "BackToSection"
            const val ACTION_GO_TOSECTION_PDF = "BackToSectionPdf"
            const val ACTION_BACK_NAVIGATION = "BackNavigationController"
            const val ACTION_CHANGE_TITLE = "ChangeTitle"
            const val ACTION_OPEN_MYCONTENT = "MyContent"
            const val ACTION_OPEN_EDITIONS = "Editions"
            const val ACTION_SETTINGS = "Settings"
            const val ACTION_SELECT_EDITION = "SelectEdition"
            const val ACTION_SHARE = "Share"
            const val ACTION_PRINT = "Print"
            const val ACTION_TOGGLE_BOOKMARK = "Bookmark"
            const val ACTION_SUBSCRIBE = "Subscribe"
            const val ACTION_SELECT = "Select"
            const val ACTION_DELETE_ALL_DATA = "deleteAllData"
            const val ACTION_LOGIN = "login"
            const val ACTION_REGISTER_ACCOUNT = "registerAccount"
            const val ACTION_TOGGLE_TEXT_SIZE = "toggleTextSize"
            const val ACTION_TOGGLE_TTS = "toggleTts"
            const val ACTION_DISMISS_BOOKMARKS = "DismissBookmarks"
            const val ACTION_DISMISS_SETTINGS = "DismissSettings"
            const val ACTION_TOGGLE_EDITIONS_VISIBILITY = "ToggleEditionsVisibility"
            const val ACTION_BOOKMARKS_DISMISSED = "bookmarksDismissed"
            const val ACTION_CLICKED_ARTICLE_IMAGE = "clickedImage"
            const val ACTION_PRIVACY_OPTIONS = "privacyOptions"
        }
    }

    /**
     * Every tag within this group is distinct, so each value names exactly one item type.
     */
    open class TemplateCustomItemTypes {
        companion object {
            const val TYPE_CUSTOM = "custom"
            const val TYPE_TEXTSIZE = "textsize"
            const val TYPE_TEXTSIZE_SLIDER = "textsizeslider"
            const val TYPE_BUTTON_TEXT = "textButton"
            const val TYPE_DATE = "date"
            const val TYPE_SECTION = "section"
            const val TYPE_ICON = "icon"
            const val TYPE_LOGO = "logo"
            const val TYPE_PDFFRAGMENT = "pdfFragment"
            const val TYPE_ERROR = "errorMessage"
            const val TYPE_DATA = "data"
            const val TYPE_EDITION_STORAGE = "editionStorage"
            const val TYPE_VIDEO_BRIGHTCOVE = "brightcove"
            const val TYPE_OLD_CONTENT = "oldContent"
            const val TYPE_ACCESS_EXPIRED = "accessExpired"
            const val TYPE_CONTACT = "contact"
            const val TYPE_LOGIN = "login"
            const val TYPE_REGISTER_ACCOUNT = "registerAccount"
            const val TYPE_EDITION_UPDATE = "editionUpdate"
            const val TYPE_WORKING = "workingDialog"
            const val TYPE_DIVIDER = "divider"
            const val TYPE_DEVELOPER = "developer"
            const val TYPE_HELPER = "helper"
            const val TYPE_BROWSER = "browser"
            const val TYPE_DEBUG_DETAILS = "debugDetails"
            const val TYPE_DEBUG_APPCODE = "appShortCode"
            const val TYPE_SUBMENU = "submenu"
            const val TYPE_DATE_BOOKMARK = "bookmarkDate"
            const val TYPE_LOGO_BOOKMARK = "bookmarkLogo"
            const val TYPE_SECTION_BOOKMARK = "bookmarkSection"
            const val TYPE_TEXTVIEW = "textView"
            const val TYPE_WEBVIEW = "webview"
            const val TYPE_EDITVIEW = "editView"
            const val TYPE_VIEW = "view"
            const val TYPE_KEYLINE_VERTICAL = "verticalKeyline"
            const val TYPE_TOGGLE = "toggleItem"
            const val TYPE_PRIVACY_OPTIONS = "privacyOptions"
        }
    }

    open class TemplateCustomValues {
        companion object {
            /**
             * These text-size names differ from TemplateTextSize's names. For example, passing
             * "textSizeSmall" to nameToSize matches no branch and returns 1f.
             */
            const val TEXT_SIZE_SMALL = "textSizeSmall"
            const val TEXT_SIZE_MEDIUM = "textSizeMedium"
            const val TEXT_SIZE_LARGE = "textSizeLarge"
            const val TEXT_SIZE_XLARGE = "textSizeXLarge"

            /**
             * FLAGS_DOWNLOAD_WHILE_READING holds the same string as PREF_DOWNLOAD_WHILE_READING,
             * so the two cannot be told apart by value.
             */
            const val FLAGS_DOWNLOAD_WHILE_READING = "downloadWhileReading"
            const val FLAGS_DEBUG = "debug"
            const val FLAGS_FORCE_CLEANUP = "forceCleanup"
            const val FLAGS_DOWNLOAD_WIFI_ONLY = "downloadOnWifiOnly"
            const val FLAGS_DOWNLOAD_LOW_RES_IMAGES = "downloadLowResImages"
            const val FLAGS_ENABLE_DOUBLE_TAP = "enableDoubleTap"
            const val FLAGS_USE_PUBLISHED = "usePublishedEditions"
        }
    }

    /**
     * These are names of preference files, not keys within them.
     */
    open class TemplateCustomPrefs {
        companion object {
            const val FILE_TEMPLATE_PREFS = "templatePrefs"
            const val FILE_LOW_RES_EDITIONS = "lowResEditions"
        }
    }

    /**
     * Text scale factors paired with their names. Medium (1f) is the fallback in both conversions.
     */
    open class TemplateTextSize {
        companion object {
            const val TEXT_SIZE_LARGE = 1.5F
            const val TEXT_SIZE_MEDIUM = 1f
            const val TEXT_SIZE_SMALL = 0.85F
            const val TEXT_SIZE_XLARGE = 2F
            const val TEXT_SIZE_NAME_LARGE = "large"
            const val TEXT_SIZE_NAME_MEDIUM = "medium"
            const val TEXT_SIZE_NAME_SMALL = "small"
            const val TEXT_SIZE_NAME_XLARGE = "extra-large"

            /**
             * Matches by exact Float equality against the three non-medium factors. Any other
             * input, such as 1f, NaN or a near value like 0.8500001F, reaches the else branch and
             * yields "medium".
             */
            fun sizeToName(size: Float) : String {
                return when(size) {
                    TEXT_SIZE_SMALL -> TEXT_SIZE_NAME_SMALL
                    TEXT_SIZE_LARGE -> TEXT_SIZE_NAME_LARGE
                    TEXT_SIZE_XLARGE -> TEXT_SIZE_NAME_XLARGE
                    else -> TEXT_SIZE_NAME_MEDIUM
                }
            }

            /**
             * Matches the three non-medium names case-sensitively, so "Large" or any unknown name
             * returns 1f. For each of the four factors x, nameToSize(sizeToName(x)) gives back x.
             */
            fun nameToSize(name: String) : Float {
                return when(name) {
                    TEXT_SIZE_NAME_SMALL -> TEXT_SIZE_SMALL
                    TEXT_SIZE_NAME_LARGE -> TEXT_SIZE_LARGE
                    TEXT_SIZE_NAME_XLARGE -> TEXT_SIZE_XLARGE
                    else -> TEXT_SIZE_MEDIUM
                }
            }
        }
    }

    /**
     * Stored data is keyed by these string values, which do not always echo the constant names.
     * For example, PREF_IS_PUBLISHED_MODE is "usePreviewMode" and PREF_LIMIT_DOWNLOAD_TO_WIFI is
     * "allowDownloadsOnCellular".
     */
    open class TemplateCustomPrefKeys {
        companion object {
            const val PREF_7_3_6_CACHE_UPDATE = "7.3.6_cacheUpdate"
            const val PREF_DOWNLOAD_WHILE_READING = "downloadWhileReading"
            const val PREF_IS_DEBUG_MODE = "isDebugMode"
            const val PREF_APPCODE_CACHE_KEY = "appCodeCacheKey"
            const val PREF_IS_PUBLISHED_MODE = "usePreviewMode"
            const val PREF_TEXT_SIZE = "prefTextSize"
            const val PREF_PROMPT_DOWNLOAD_WHILE_READING = "promptDownloadWhileReading"
            const val PREF_DELETE_EDITIONS_OLDER_THAN = "deleteEditionsOlderThan"
            const val PREF_LIMIT_DOWNLOAD_TO_WIFI = "allowDownloadsOnCellular"
            const val PREF_USE_LOW_RES_IMAGES = "useLowResImages"
            const val PREF_ENABLE_DOUBLE_TAP_TO_ZOOM = "enableDoubleTapToZoom"
            const val PREF_PREVIOUSLY_OPENED = "previouslyOpened"
        }
    }

    /**
     * State names are used exactly as capitalised here.
     */
    open class TemplateCustomStates {
        companion object {
            const val STATE_SHOW_WHEN_PUSHED = "ShowWhenPushed"
            const val STATE_SHOW_WHEN_SECTION_ARTICLE_SELECTED = "ShowWhenSectionArticleSelected"
        }
    }
}
