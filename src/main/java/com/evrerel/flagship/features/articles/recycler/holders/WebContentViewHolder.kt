package com.evrerel.flagship.features.articles.recycler.holders

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

// This viewholder is used for all the external embeds, (Twitter, FB and generic external WebView's)
class WebContentViewHolder(view: View) : ArticleContentViewHolder(view) {
    private val TAG = "WebContentViewHolder"
    private val encoding = "UTF-8"
    private val TEXT_HTML_MIME = "text/html"
    private val FACEBOOK_EMBED_SUBTYPE = "facebook"
    private val TWITTER_EMBED_SUBTYPE = "twitter"
    private val ELECTION_EMBED_SUBTYPE = "elections"
    private val GENERIC_EMBED_SUBTYPE = "generic"
    private val FACEBOOK_EMBED_URL = "https://www.facebook.com"
    private val TWITTER_EMBED_URL  = "https://x.com/"

    // Flags to identify specific embeds from BackEnd that need special handling
    private val DATAWRAPPER_EMBED = "datawrapper"
    private val FLO_URI_EMBED = "flo.uri"
    private val EMBED_DOCUMENTCLOUD_EMBED = "embed.documentcloud"
    /**
     * Multiplying by devicePixelRatio turns the CSS pixel height into device pixels, so
     * setWebViewHeight can use the result without converting it.
     */
    private val getEmbedContentHeightScript =  """
    (function() {
        var height = document.body.scrollHeight;
        var devicePixelRatio = window.devicePixelRatio;
        return height * devicePixelRatio;
    })();
""".trimIndent()

    @JvmField
    var webView: WebView
    var webViewContainer : ConstraintLayout
    private var defaultWebViewHeight: Int? = null

    init {
        // These casts throw if the layout lacks either id or holds a different view type.
        webView = view.findViewById(R.id.web_view) as WebView
        webViewContainer = view.findViewById(R.id.web_view_container) as ConstraintLayout
    }

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper) {
        super.bind(item, position, helper)
        val embed = item as EmbedModel

        webView.tag = embed.content

        // This bind has no separate generic branch. The "generic" subtype and any unknown subtype
        // both fall through to renderGenericWebView.
        when (embed.subType) {
            FACEBOOK_EMBED_SUBTYPE -> {
                renderFacebookWebView(embed, webView)
            }
            TWITTER_EMBED_SUBTYPE -> {
                renderTwitterWebView(embed, webView)
            }
            ELECTION_EMBED_SUBTYPE -> {
                renderElectionsWebView(embed, webView)
            }
            else -> {
                renderGenericWebView(embed, webView)
            }
        }
    }

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper, newWebView: WebView) {
        // Call the super class bind method to handle any common binding logic
        super.bind(item, position, helper, newWebView)

        // Obtain the current item's embed information from the Any type
        val embed = item as EmbedModel
        // Get the type of the current embed to determine how to render it
        val embedType = embed.subType

        // Check if the new WebView has a parent
        val parentView = newWebView.parent as? ViewGroup
        // If the new WebView is already part of another view, remove it from the parent to avoid duplication
        parentView?.removeAllViews()

        // Clear any existing views in the web view container
        webViewContainer.removeAllViews()
        // Add the new WebView to the container
        webViewContainer.addView(newWebView)
        // Update the web view reference to the new WebView
        webView = newWebView
        // Render the web view based on the embed's subType
        when (embedType) {
            FACEBOOK_EMBED_SUBTYPE -> {
                // Render the Facebook specific web view
                renderFacebookWebView(embed, webView)
            }
            TWITTER_EMBED_SUBTYPE -> {
                // Render the Twitter specific web view
                renderTwitterWebView(embed, webView)
            }
            ELECTION_EMBED_SUBTYPE -> {
                // Render the Election specific web view
                renderElectionsWebView(embed, webView)
            }
            GENERIC_EMBED_SUBTYPE-> {
                // Render any other general web content
                renderGenericWebView( embed, webView)
            }
            else -> {
                    // Render any other general web content
                    renderGenericWebView( embed, webView)
            }
        }
    }

    private fun renderGenericWebView( embedItem: EmbedModel, webView : WebView) {
        setUpWebView(webView)
        // Enable DOM storage for generic embeds
        webView.settings.domStorageEnabled = true
        // Branches are matched by substring in the order written, so content containing both
        // markers takes the datawrapper branch.
        when {
            embedItem.content.contains(DATAWRAPPER_EMBED) -> {
                renderEmbedWithCustomWebViewHeight(embedItem, webView)
            }
            embedItem.content.contains(EMBED_DOCUMENTCLOUD_EMBED) -> {
                renderDocumentCloudEmbed(embedItem, webView)
            }
            else -> {
                // Load the embed content directly as a URL
                webView.loadUrl(embedItem.content)

            }
        }
    }

    private fun renderDocumentCloudEmbed(embedItem: EmbedModel, webView: WebView) {
        try {
            setUpWebView(webView)
            val documentCloudHTML = """
                <div style="left: 0; width: 100%; height: 50%; position: relative; padding-bottom: 77.25%; padding-top: 80px;" scrolling="yes">
                    <iframe src="${embedItem.content}" style="top: 0; left: 0; width: 100%; height: 100%; position: absolute; border: 0;" allowfullscreen; scrolling="yes"></iframe>
                </div>
            """.trimIndent()
            // loadData has no base URL. The iframe's src must therefore be an absolute URL.
            webView.loadData(documentCloudHTML, TEXT_HTML_MIME, encoding)
        } catch (e:Exception){
            Log.e(TAG, e.stackTraceToString())
        }
    }

    // Function to render embed with custom web view height.
    // Load just the embed URL.
    // Get the height of the web page using devicePixelRatio.
    private fun renderEmbedWithCustomWebViewHeight(embedItem: EmbedModel, webView: WebView) {
        // Setup web view
        setUpWebView(webView)

        // Define custom WebViewClient using an anonymous object. This allows us to customize behavior when the web page finishes loading.
        webView.webViewClient = object : WebViewClient() {

            // This method is called when the web page has finished loading.
            override fun onPageFinished(view: WebView, url: String) {
                // Script that returns the embed content height in physical pixels
                val scriptToGetHeight = getEmbedContentHeightScript

                // Evaluate the JavaScript on the web page to get the height of the embedded content.
                webView.evaluateJavascript(scriptToGetHeight) { height ->
                    setWebViewHeight(height)
                }
            }
        }

        // Retrieve the URL from the provided embedItem
        val embedItemURI = embedItem.content

        // Load the obtained URL into the web view. This initiates the loading process and eventually triggers the `onPageFinished` method.
        webView.loadUrl(embedItemURI)
    }

    /**
     * evaluateJavascript hands back the script result as a JSON string, so a numeric height
     * arrives as text such as "1375.0" and is parsed here. The value is already in physical
     * pixels, the unit of layoutParams.height. For example, scrollHeight 500 at devicePixelRatio
     * 2.75 gives 1375, and the view is set to 1375 + 100 = 1475 px.
     */
    private fun setWebViewHeight(height: String) {
        val webViewHeight = height.toDouble()
        // This writes to the field webView, not to the view passed into
        // renderEmbedWithCustomWebViewHeight, so it sizes whichever view was bound last.
        val params = webView.layoutParams
        if (defaultWebViewHeight == null) defaultWebViewHeight = params.height
        params.height = webViewHeight.toInt() + 100
        // Changing layoutParams in place has no effect until a new layout pass is requested.
        webView.requestLayout()
    }

    private fun renderElectionsWebView(embed: EmbedModel, webView : WebView) {
        setUpWebView(webView)

        // Flo embeds are wrapped in an iframe, others are loaded as a URL
        when {
            embed.content.contains(FLO_URI_EMBED) -> renderFloUriElectionEmbed(embed, webView)
            else -> webView.loadUrl(embed.content)
        }
    }

    private fun renderFloUriElectionEmbed(embed: EmbedModel, webView : WebView) {
        setUpWebView(webView)

        val floEmbedWithIframe = """
                <iframe src="${embed.content}" width="100%%" height="600px" allowfullscreen="yes" scrolling="yes" class="iframe"></iframe>
                """.trimIndent().trim()

        webView.loadData(floEmbedWithIframe, TEXT_HTML_MIME, encoding)
    }

    private fun renderFacebookWebView(embed: EmbedModel, webView : WebView) {
        setUpWebView(webView)
        val formattedEmbed = wrapFacebookEmbed(embed.content)
        val embedCode = centerEmbed(formattedEmbed)
        // The base URL becomes the page origin and the base for relative URLs in the embed code.
        // Passing null as the history URL leaves the default history entry.
        webView.loadDataWithBaseURL(FACEBOOK_EMBED_URL, embedCode , TEXT_HTML_MIME, encoding, null)
    }


    private fun renderTwitterWebView(embed: EmbedModel, webView : WebView) {
        setUpWebView(webView)

        var embedCode = centerEmbed(embed.content)
        // The Twitter content is wrapped only in a center tag, with no html or head element,
        // unlike the Facebook wrapper.
        webView.loadDataWithBaseURL(TWITTER_EMBED_URL, embedCode , TEXT_HTML_MIME, encoding, null)
    }

    /**
     * Every render path calls this first, so a recycled holder drops any height-measuring client
     * left by an earlier datawrapper bind. Without it, the old onPageFinished would still resize
     * this view.
     */
    private fun setUpWebView(webView: WebView) {
        defaultWebViewHeight?.let { height ->
            webView.layoutParams?.let { it.height = height }
            webView.requestLayout()
        }
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient() // Support for JavaScript alerts
        webView.webViewClient = WebViewClient() // Handle navigation within the WebView
    }

    private fun centerEmbed(embedCode: String): String = "<center>$embedCode</center>"

    // Function to wrap the required HTML around the Facebook embed
    private fun wrapFacebookEmbed(facebookEmbedCode: String): String {
        // This wrapping code is necessary:
        // 1. The styles help control the width of the embedded elements.
        // 2. The viewport meta tag ensures correct scaling on mobile devices.
        val htmlWithJS = """
        <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1">
            <style>
              /* Force Facebook embed elements to use full width */
              .fb-post, .fb_iframe_widget, .fb_iframe_widget span, .fb_iframe_widget span iframe {
                width: 100% !important;
              }
            </style>
          </head>
          <body style="margin:15; padding:0;">
            $facebookEmbedCode
          </body>
        </html>
        """

        return htmlWithJS
    }
}
