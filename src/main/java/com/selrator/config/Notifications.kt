package com.selrator.config

// Notification config defines topics for notification alerts
class Notifications {
    /**
     * These default to false, null and 0 when their keys are absent.
     */
    val alertSettingsOnTop: Boolean = false
    val autoSubscribeTopics: List<String>? = null
    var actionsBeforeAlert: Int = 0
}
