/*
 * Article URL settings, where articleUrl supersedes the deprecated articleRequestUrl.
 */
package com.selrator.config

// Article config defines article url
class Articles {
   val fusionArticleUrl  :String? = null
   @Deprecated("Key name correction. Define and use 'articleUrl' key instead.")
   val articleRequestUrl :String? = null
   val articleUrl :String? = null

}
