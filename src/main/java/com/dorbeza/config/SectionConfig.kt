/*
 * Describes one section, with a file name, a remote URL and a type.
 */
package com.dorbeza.config

class SectionConfig {
    var fileName: String? = null
        private set

    var remoteUrl: String? = null
        private set

    var type: String? = null
        private set
}
