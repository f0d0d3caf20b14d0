/*
 * Maps a published-edition JSON record, through Gson's SerializedName keys, onto a Kotlin data
 * class that reader components can use as an IBrowsable item and that can be passed around through
 * Java serialization. Every constructor field is nullable, so keys missing from the JSON leave
 * nulls, and the interface getters turn those nulls into empty strings, false or 0. The display
 * name depends on the SDK singleton's date formatter and falls back to the edition name.
 */
package com.sollario.timessdk.data.model

import com.google.gson.annotations.SerializedName
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.timessdk.SdkManagerInstance
import java.io.Serializable

data class PublishedEdition(

        @SerializedName(value = "accountGUID")
        val accountGUID: String?,

        @SerializedName(value = "dateFinished")
        val dateFinished: String?,

        @SerializedName(value = "datePublished")
        val datePublished: String?,

        @SerializedName(value = "dateStarted")
        val dateStarted: String?,

        @SerializedName(value = "editionGUID")
        val editionGUID: String?,

        @SerializedName(value = "editionLink")
        val editionLink: String?,

        @SerializedName(value = "editionPath")
        val editionPath: String?,

        @SerializedName(value = "hashmapsLink")
        val hashmapsLink: String?,

        @SerializedName(value = "hashmapsLowResLink")
        val hashmapsLowResLink: String?,

        @SerializedName(value = "image")
        var imageStr: String?,

        @SerializedName(value = "isLive")
        val isLive: Boolean?,

        @SerializedName(value = "isSupplement")
        val isSupplement: Boolean?,

        @SerializedName(value = "lastUpdatedTimestamp")
        val lastUpdatedTimestamp: Long?,

        @SerializedName(value = "name")
        val nameStr: String?,

        @SerializedName(value = "order")
        val order: Int?,

        @SerializedName(value = "publicationGUID")
        val publicationGUID: String?,

        @SerializedName(value = "publishedGUID")
        val publishedGUID: String?,

        @SerializedName(value = "pullouts")
        val pullouts: List<TemplatePullout>?,

        @SerializedName(value = "releaseTimestamp")
        val releaseTimestamp: Double?,

        @SerializedName(value = "sizes")
        val sizes: List<Int>?,

        @SerializedName(value = "templatesLink")
        val templatesLink: String?,

        @SerializedName(value = "templatesPath")
        val templatesPath: String?,

        @SerializedName(value = "totalSize")
        val totalSize: Int?,

        var contentModel: PublishedEditionContentModel? = null,

        var applicationGuid: String? = null,

        @SerializedName(value = "editionDate")
        val editionDate: String?,

        @SerializedName(value = "useCustomEditionName")
        val useCustomEditionName: Boolean?

): IBrowsable, Serializable {

        companion object{
                /**
                 * A fixed serialVersionUID keeps Java deserialization working after the class
                 * changes. Changing it makes instances serialized earlier fail to load.
                 */
                private const val serialVersionUID = -5068292924134212981L
        }

        // Kotlin's `var imageStr` only generates `setImageStr`, so this separate setter gives
        // callers a `setImage` to pair with the `getImage` override.
        fun setImage(input: String?){
                imageStr = input
        }

        override fun getId(): String? {
                return editionGUID
        }

        // Returns the formatted editionDate only when the date is non-empty,
        // SdkManagerInstance.instance exists and the formatter returns non-null. For example, an
        // editionDate of "" or a missing SDK instance falls through to the name.
        override fun getDisplayName(): String {
                if(editionDate != null && editionDate.isNotEmpty()){
                        val formattedDate = SdkManagerInstance.instance?.formatTimeStampToDate(editionDate)
                        if(formattedDate != null){
                                return formattedDate
                        }
                }

                // `name` is Kotlin property syntax for getName(), so this yields nameStr or "".
                return name
        }

        // This item has no page or iOS page identifiers, so both getters return empty strings
        // instead of null.
        override fun getPageId(): String {
                return ""
        }

        override fun getIosPid(): String {
                return ""
        }

        override fun getName(): String {
                return nameStr ?: ""
        }

        override fun getDate(): String {
                // Unlike getDisplayName, this returns editionDate raw and unformatted.
                return editionDate ?: getName()
        }

        override fun getImage(): String? {
                return imageStr
        }

        override fun isEncrypted(): Boolean {
                return false
        }

        override fun getPubGuid(): String? {
                return publicationGUID
        }

        override fun getEditionGuid(): String? {
                // `id` resolves to getId(), so the edition GUID and the browsable id are always
                // the same value.
                return id
        }

        override fun getLastModified(): Long {
                // A missing timestamp reads as 0.
                return lastUpdatedTimestamp ?: 0
        }

        override fun shouldUseCustomName(): Boolean {
                // The `== true` comparison makes a null flag count as false.
                return useCustomEditionName == true
        }

        override fun getPageNum(): Int {
                // An edition is reported as a single item, with page number 1.
                return 1
        }
}
