package com.evrerel.flagship.features.sections.model

/**
 * A vertical run of items.
 */
class Column : Container()
