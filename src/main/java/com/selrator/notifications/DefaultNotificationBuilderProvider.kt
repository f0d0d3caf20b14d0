/*
 * Supplies the notification feature with what it needs from the app: article data for a pushed
 * story, the image loader and request queue from the main controller, the read and save receiver
 * classes, icons, and the activity class to open. getArticleDataHolder fetches the article through
 * the content manager and maps it into a NotificationData. The main activity class is found once,
 * on first request, by scanning the activities declared in the manifest.
 */
package com.selrator.notifications

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

import com.selrator.BaseApplication
import com.selrator.BaseMainActivity
import com.evrerel.flagship.content.notifications.NotificationData
import com.evrerel.flagship.features.notification.NotificationBuilderProvider
import com.evrerel.flagship.json.mapper.UserArticleStatusMapper
import com.lorvalor.android.volley.RequestQueue
import com.lorvalor.android.volley.toolbox.ImageLoader

import rx.Observable

class DefaultNotificationBuilderProvider constructor(private val app: BaseApplication) : NotificationBuilderProvider {

    override fun getArticleDataHolder(storyUrl: String): Observable<NotificationData> {
        // The !! on contentManager throws at call time if it is null; a null article model fails
        // inside map, so RxJava delivers that error to the subscriber's onError.
        return app.contentManager!!.getArticle(storyUrl)
            .map { articleModel ->
                val articleStatus = UserArticleStatusMapper.getUserArticleStatus(storyUrl, articleModel!!)
                NotificationData("").apply {
                    headline = articleStatus.headline
                    // The kicker is filled from the article summary, because the status mapper
                    // gives no separate kicker value.
                    kicker = articleStatus.summary
                    this.storyUrl = storyUrl
                    imageUrl = articleStatus.imageUrl
                }
            }
    }

    override fun getImageLoader(): ImageLoader {
        return app.mainAppController!!.animatedImageLoader
    }

    /**
     * The manifest scan in mainActivityCls runs on the first call only, and the result is cached;
     * null means no declared activity extends BaseMainActivity.
     */
    override fun getMainActivity(): Class<*>? = mainActivityCls

    override fun getReadArticleReceiver(): Class<*> = ReadArticleReceiver::class.java

    override fun getReadActionButtonResId(): Int = 0

    override fun getSaveArticleReceiver(): Class<*> = SaveArticleReceiver::class.java

    override fun getSaveActionButtonResId(): Int = 0

    override fun getPushIcon(): Int = NotificationService.getSmallIcon(app)

    override fun getLargePushIcon(): Int = NotificationService.getLargeIcon(app)

    override fun getRequestQueue(): RequestQueue = app.mainAppController.requestQueue


    // First activity declared in the manifest that extends BaseMainActivity
    private val mainActivityCls by lazy {
        // Activities are checked in manifest order, and Class.forName loads each one until the
        // first that is assignable to BaseMainActivity; a null activities array is treated as
        // empty.
        val outInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        var maActivityInfo: ActivityInfo? = null
        for (info in outInfo.activities ?: emptyArray()) {
            if (BaseMainActivity::class.java.isAssignableFrom(Class.forName(info.name))) {
                maActivityInfo = info
                break
            }
        }
        // Loads the matched class by name again; with no match the result stays null.
        maActivityInfo?.let { Class.forName(it.name) }
    }
}
