package com.evrerel.flagship.features.sections.model

/**
 * Marks features shown above the front (e.g. breaking news) instead of in the grid.
 */
interface PopupItem
