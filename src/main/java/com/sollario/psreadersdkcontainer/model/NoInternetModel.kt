package com.sollario.psreadersdkcontainer.model

import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.readerui.component.model.NoItemsModel

/** Placeholder row shown in place of the archive when there is no connection; every getter answers as NoItemsModel's. */
class NoInternetModel : IBrowsable by NoItemsModel()
