package com.selrator.config

import java.io.Serializable

/**
 * Size of the images asked from the image service for one class of screens.
 */
class ImageConfig(@JvmField val imgWidth: Int, @JvmField val imgHeight: Int) : Serializable
