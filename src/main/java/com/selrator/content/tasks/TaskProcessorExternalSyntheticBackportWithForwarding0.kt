/*
 * Declares an empty class, with no members, in this package.
 */
package com.selrator.content.tasks

class `TaskProcessor$$ExternalSyntheticBackportWithForwarding0`
