/*
 * Finds a view on an activity from a '#name' selector. It looks the name up among the generated
 * R.id fields of the activity's package and, if that differs, the application's package.
 */
package com.elrifen.impl

import android.app.Activity
import android.view.View
import com.elrifen.impl.configuration.Logger

private fun findViewByIdName(packageName: String, id: String, activity: Activity): View? {
  try {
    val clazz = Class.forName("$packageName.R\$id")
    val fields = clazz.declaredFields
    for (field in fields) {
      // Names match ignoring case, and the static int field's value is the resource id. Any
      // reflection failure yields null.
      if (field.name.equals(id, true)) {
        val identifier = field.getInt(null)
        return activity.findViewById(identifier)
      }
    }
  } catch (e: Exception) {
  }
  return null
}

fun getView(activity: Activity?, selector: String?): View? {
  val logger = Logger.getInstance("BC_INTERACTIONCONTEXT")
  if (selector != null &&
    selector.startsWith("#") &&
    activity != null &&
    activity.application != null) {
    // trim whitespace and control characters from both ends
    val rawId = selector.substring(1)

    // Trims characters with code 32 or below from both ends, like String.trim: '#  header ' gives
    // 'header', and an all-blank selector gives an empty id.
    var start = 0
    var end = rawId.length - 1
    var startTrim = false
    while (start <= end) {
      val index = if (!startTrim) start else end
      val match = rawId[index].code <= 32
      if (!startTrim) {
        if (!match) {
          startTrim = true
        } else {
          start++
        }
      } else {
        if (!match) break
        end--
      }
    }
    val id = rawId.subSequence(start, end + 1).toString()
    val firstPackage = activity.packageName
    val secondPackage = activity.application.packageName

    val listPackage = mutableListOf<String>()
    listPackage.add(firstPackage)
    // Packages are compared ignoring case, so the same package is not searched twice.
    if (!firstPackage.equals(secondPackage, true)) {
      listPackage.add(secondPackage)
    }

    for (packageName in listPackage) {
      val result = findViewByIdName(packageName, id, activity)
      if (result != null) {
        logger.info("Found view with id '$id' in the resource file from package ' $packageName'")
        return result
      }
    }
    logger.info("Unable to get the component with id '$id' on this activity.")
  }
  return null
}
