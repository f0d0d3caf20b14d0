/*
 * Process-wide mutable holder for shared SDK state; the app context is held weakly, and userAgent
 * must be assigned before any read.
 */
package fme

import android.content.Context
import java.lang.ref.WeakReference

object SdkState {
    var configStore: SettingsStore? = null
    var visitorStore: VisitorStore? = null
    var dispatcher: EventDispatcher? = null
    lateinit var userAgent: String

    var appContext: WeakReference<Context?> = WeakReference(null)

    var  fallbackValue: String = ""
}
