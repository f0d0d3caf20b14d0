package com.evrerel.adsinf

import android.content.Context
import com.evrerel.adsinf.util.UIUtil
import kotlin.jvm.JvmStatic

object AdsUtil {
    /**
     * Checks that every ad size listed for the given slot position fits the screen width.
     *
     * @param    adSizesMN       as [[AdDimension]]
     * @param    context         android ad context required only to obtain screen dimensions
     * @param    slotPos         slot position, which is expected to be non-negative,
     * else it will return TRUE to allow showing ads as it is
     * @return true,  if every size at the slot position fits the screen width, or if nothing can be checked.
     * @return false, if at least one size at the slot position is wider than the screen.
     */
    @JvmStatic
    fun hasEnoughScreenWidthForAdSizes(context: Context, adSizesMN: List<List<AdDimension>?>?, slotPos: Int): Boolean {
        // A null list, an out-of-range slot or a null inner list skips the check.
        if (adSizesMN != null && slotPos >= 0 && slotPos < adSizesMN.size) {
            val innerAdSizeList = adSizesMN[slotPos]
            if (innerAdSizeList != null) {
                val screenSize = UIUtil.screenSizeInDp(context)
                for (dimension in innerAdSizeList) {
                    // The width is compared with the screen width in dp. One size wider than the
                    // screen rejects the whole slot.
                    if (dimension.w > screenSize.x) {
                        return false
                    }
                }
            }
        }
        // default fall back is TRUE, as we don't know reason for NULL
        return true
    }

    @JvmStatic
    fun getAdSizesListOfAdPos(pos: Int, adSizes: List<List<AdDimension>?>?): List<AdDimension>? {
        // Returns null for a negative or out-of-range position.
        return if (pos >= 0 && adSizes != null && adSizes.size > 0 && pos < adSizes.size) adSizes[pos] else null
    }

    @JvmStatic
    fun getAdPosKeyFromPositionMappings(posValue: Int, positionsMappings: List<PositionsMappings>?): String? {
        if (positionsMappings != null) {
            // When values repeat, the first matching mapping wins.
            for (pm in positionsMappings) {
                if (pm.value == posValue) {
                    return pm.key
                }
            }
        }
        // No match, or null mappings, returns an empty string rather than null.
        return ""
    }

    @JvmStatic
    fun getAdPosValueFromPositionMappings(posName: String?, positionsMappings: List<PositionsMappings>?): Int {
        if (posName != null && positionsMappings != null) {
            // When keys repeat, the first matching mapping wins.
            for (pm in positionsMappings) {
                if (pm.key == posName) {
                    return pm.value
                }
            }
        }
        // No match returns 0, which cannot be told apart from a mapping whose value is 0.
        return 0
    }
}
