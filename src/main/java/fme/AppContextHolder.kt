/*
 * Shared holder of a weakly referenced context and the event storage.
 */
package fme

import android.content.Context
import java.lang.ref.WeakReference

object AppContextHolder {
    var contextReference: WeakReference<Context?> = WeakReference(null)
    var localStorage: LocalStorage? = null
}
