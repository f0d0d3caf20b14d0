/*
 * Exposes an observable stream of a title string that may be null.
 */
package com.evrerel.flagship.features.sections

import rx.Observable

interface FragmentTitle {
    val fragmentTitle: Observable<String?>
}
