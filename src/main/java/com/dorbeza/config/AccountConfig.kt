/*
 * Holds two account feature flags that default to false and can be assigned only from inside the
 * class.
 */
package com.dorbeza.config

class AccountConfig {
    var sWGEnabled: Boolean = false
        private set

    var CEP_Enabled: Boolean = false
        private set
}
