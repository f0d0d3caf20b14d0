/*
 * Defines the contract for reading and appending recently opened menu sections.
 */
package com.selrator.content

import com.evrerel.view.menu.MenuItem

interface RecentSectionsRepository {
    fun getSections(): List<MenuItem>
    fun addSection(section: MenuItem)
}
