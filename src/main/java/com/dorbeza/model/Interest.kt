/*
 * An interest label for data binding, with a mutable selection flag.
 */
package com.dorbeza.model

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

data class Interest(
  @Bindable
  val interest: String,
  var selected: Boolean
) : BaseObservable()
