package com.galrerel.compass.core.model.compass

/**
 * User segment sent with each page view: anonymous (1), logged (2) or paid (3).
 */
sealed class UserType(val id: Int) {
    object Anonymous : UserType(1)
    object Logged : UserType(2)
    object Paid : UserType(3)
}
