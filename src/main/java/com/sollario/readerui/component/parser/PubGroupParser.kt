/*
 * Turns the JSON root into a PublicationGroup with one main edition, a list of back issues and a
 * list of liftouts. The JSON root is the mRootJson that BasicParser fills during super.parse. The
 * date patterns are read from string resources at the start of each parse. getFormattedDate then
 * uses them to rewrite each edition's release date. Each edition is read with the opt accessors,
 * so a missing key yields a default instead of an exception. Any Throwable is reported through
 * NewsstandManager, and the call then returns null.
 */
package com.sollario.readerui.component.parser

import android.text.TextUtils
import android.util.Log
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import java.text.SimpleDateFormat
import java.util.Locale

open class PubGroupParser : BasicParser<PublicationGroup>() {

    /**
     * Both formatters stay null until a parse finds both patterns non-empty, and dates are left as
     * read while either is null; once set, they are kept by later parses whose patterns are empty.
     */
    protected open var mInputDateFormat: SimpleDateFormat? = null
    protected open var mOutputDateFormat: SimpleDateFormat? = null

    companion object {
        val TAG = PubGroupParser::class.java.simpleName
    }

    /**
     * Returns null when super.parse leaves no root JSON or when anything throws; otherwise returns
     * mResult, whose lists exist only for arrays present in the input.
     */
    override fun parse(aInput: Any?, aPosition: Int): PublicationGroup? {
        // This must run first because it is what fills mRootJson, which is checked next.
        super.parse(aInput, aPosition)

        try {
            if (mRootJson == null) {
                return null
            }

            mResult = PublicationGroup()

            //Update date formatters
            val inputFormat = ReaderManagerInstance.getInstance().getApplicationContext().getString(R.string.ps_dateFormat_pubGroups_input)
            val outputFormat = ReaderManagerInstance.getInstance().getApplicationContext().getString(R.string.ps_dateFormat_pubGroups_output)
            // Both patterns are required, because getFormattedDate needs one pattern to parse the
            // date and the other to format it.
            if (!TextUtils.isEmpty(inputFormat) && !TextUtils.isEmpty(outputFormat)) {
                mInputDateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())
                mOutputDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
            }

            //Parse main publication
            val mainJson = mRootJson?.optJSONObject("main")
            if (mainJson != null) {
                val main = ReaderEdition()

                main.setEditionGuid(mainJson.optString("editionGUID"))
                main.setPublicationId(mainJson.optString("publicationGUID"))
                main.setName(mainJson.optString("editionName"))
                main.setPublicationName(mainJson.optString("publicationName"))
                // When the release date key is missing, the edition name is used as the date; a
                // name that the input pattern can't parse comes back unchanged from
                // getFormattedDate.
                main.setDate(mainJson.optString("editionReleaseDateTime", main.getName()))
                if (!TextUtils.isEmpty(main.getDate()) && mInputDateFormat != null && mOutputDateFormat != null) {
                    main.setDate(getFormattedDate(main.getDate()))
                }

                // The value is taken as seconds and multiplied by 1000 to get ms, so 1500 becomes
                // 1500000; a missing key gives 0.
                main.setLastModified(mainJson.optLong("lastModified") * 1000) //Convert to ms

                mResult?.mMainPublication = main
            }

            //Parse archives
            val archives = mRootJson?.optJSONArray("backIssues")
            if (archives != null) {
                val archivesCount = archives.length()
                // The list is created only when backIssues is present, and entries that are not
                // JSON objects are skipped rather than added as empty editions.
                mResult?.mArchive = ArrayList<ReaderEdition>()

                for (i in 0 until archivesCount) {
                    val editionJson = archives.optJSONObject(i)
                    if (editionJson != null) {
                        val edition = ReaderEdition()

                        edition.setEditionGuid(editionJson.optString("editionGUID"))
                        edition.setPublicationId(editionJson.optString("publicationGUID"))
                        edition.setName(editionJson.optString("editionName"))
                        edition.setPublicationName(editionJson.optString("publicationName"))
                        edition.setDate(editionJson.optString("editionReleaseDateTime", edition.getName()))
                        if (!TextUtils.isEmpty(edition.getDate()) && mInputDateFormat != null && mOutputDateFormat != null) {
                            edition.setDate(getFormattedDate(edition.getDate()))
                        }

                        edition.setLastModified(editionJson.optLong("lastModified") * 1000) //Convert to ms

                        mResult?.mArchive?.add(edition)
                        // Capacity is cut back to the current size after every add.
                        mResult?.mArchive?.trimToSize()
                    }
                }
            }

            //Parse magazines
            val magazines = mRootJson?.optJSONArray("liftouts")
            // Liftouts are mapped field by field exactly like back issues and stored as magazines.
            if (magazines != null) {
                val magazineCount = magazines.length()
                mResult?.mMagazines = ArrayList<ReaderEdition>()

                for (i in 0 until magazineCount) {
                    val editionJson = magazines.optJSONObject(i)
                    if (editionJson != null) {
                        val edition = ReaderEdition()

                        edition.setEditionGuid(editionJson.optString("editionGUID"))
                        edition.setPublicationId(editionJson.optString("publicationGUID"))
                        edition.setName(editionJson.optString("editionName"))
                        edition.setPublicationName(editionJson.optString("publicationName"))
                        edition.setDate(editionJson.optString("editionReleaseDateTime", edition.getName()))
                        if (!TextUtils.isEmpty(edition.getDate()) && mInputDateFormat != null && mOutputDateFormat != null) {
                            edition.setDate(getFormattedDate(edition.getDate()))
                        }

                        edition.setLastModified(editionJson.optLong("lastModified") * 1000) //Convert to ms

                        mResult?.mMagazines?.add(edition)
                        mResult?.mMagazines?.trimToSize()
                    }
                }

            }

            return mResult

        } catch (e: Throwable) {
            val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(e)
            NewsstandManager.reportError(error)
        }

        return null
    }

    /**
     * Parses the string with the input pattern and re-renders it with the output pattern. For null
     * input, a parse failure, or a missing formatter, it returns the input unchanged, so callers
     * always keep some date text.
     */
    protected open fun getFormattedDate(aDate: String?): String? {
        if (aDate != null) {
            try {
                val date = mInputDateFormat?.parse(aDate)

                if (date != null) {
                    return mOutputDateFormat?.format(date)
                }
            } catch (e: Throwable) {
                // The log tag is the literal text "javaClass", not the class name.
                Log.w("javaClass", "Unable to parse [" + aDate + "]")
            }

        }

        return aDate
    }
}
