package com.evrerel.flagship.features.sections.model

/**
 * An item the page builder hid; it takes no room on the front.
 */
class Suppressed : Item()
