/*
 * Log levels, each carrying a numeric priority from TRACE (2) up to ERROR (6).
 */
package com.fensaza.packages.logger.enums

enum class LogLevelEnum(val priority: Int) { TRACE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6) }
