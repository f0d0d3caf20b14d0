/*
 * Bullet kinds that Gson reads from the "normal" and "bullet" strings.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class BulletType {
    @SerializedName("normal")
    NORMAL,
    @SerializedName("bullet")
    BULLET,
}
