package com.sollario.timessdk.data.model

/** The file list of a published edition: every file with its url, hash and zip group. */
class PublishedEditionContentModel : ArrayList<PublishedEditionContentsModelItem>()
