/*
 * Builds HTML strings for a player page whose scripts call back into window.androidSDKInterface.
 * getHTMLCode assembles a full document from an HTMLStruct and places its script in the head or
 * the body according to mode. formHTMLTag produces single tags, including the loader and render
 * scripts, which are keyed by the player type's prefix. The render callback forwards player
 * events, and makeExternalServiceListenerScript adds a forwarding listener for each IMA ad event
 * type.
 */
package com.quadator.connatixplayersdk.internal.managers

import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.PlayerType
import com.quadator.connatixplayersdk.internal.imasdk.models.IMAPlayerAdEventType
import com.quadator.connatixplayersdk.internal.models.HTMLStruct
import com.quadator.connatixplayersdk.internal.models.Mode

internal object HTMLFactory {
    internal fun getHTMLCode(html: HTMLStruct): String {
        // Both modes share the doctype, a viewport meta that disables zooming, and the header and
        // body content; only the script's position differs.
        return when (html.mode) {

            Mode.scriptInHeader -> {
                println("header")
                "<!DOCTYPE html>" +
                        "<html><head>" + html.headerContent + html.script +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\">" +
                        "</head><body>" + html.bodyContent + "</body></html>"
            }

            Mode.scriptInBody -> {
                println("body")
                "<!DOCTYPE html>" +
                        "<html><head>" + html.headerContent +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\">" +
                        "</head><body>" + html.bodyContent + html.script + "</body></html>"
            }
        }
    }

    internal fun formHTMLTag(
        type: TagType,
        src: String,
        content: String,
        playerType: PlayerType
    ): String {
        return when (type) {

            TagType.renderScriptTag -> {
                // On error the callback returns before storing the player. ELEMENTS forwards
                // videoStarted data stringified, PLAYSPACE forwards contentStart data as given,
                // and other types get no start listener; the callback then reports playerRendered
                // and attaches the ad listeners.
                val callback =
                    "function(error, api){if(error){return;} window.player = api; ${if (playerType == PlayerType.ELEMENTS) "window.player.on('videoStarted', function(data) {window.androidSDKInterface.getPlayerEvent('${EventType.VIDEO_STARTED.value}', JSON.stringify(data));});" else if (playerType == PlayerType.PLAYSPACE) "window.player.on('contentStart', function(data) {window.androidSDKInterface.getPlayerEvent('${EventType.VIDEO_STARTED.value}', data);});" else ""}window.androidSDKInterface.playerIsRendered('playerRendered'); ${makeExternalServiceListenerScript()}}"

                "<script id=\"ConnatixAndroidSDK\">${playerType.prefix}.cmd.push(function(){${playerType.prefix}(${content}).render('ConnatixAndroidSDK', $callback);});</script>"
            }

            // Creates the prefix object and its cmd queue before loading the library from content,
            // not src, so the render tag's cmd.push can queue before the library arrives; it also
            // zeroes the body margin.
            TagType.playerScriptTag -> {
                "<script>window.${playerType.prefix}={},window.${playerType.prefix}.cmd=[]; document.body.style.margin = 0;</script><script type=\"text/javascript\" src=\"${content}\"></script>"
            }

            TagType.genericScriptTag -> {
                // An empty src gives an inline script; otherwise content is placed inside the
                // src-bearing tag.
                if (src.isEmpty()) {
                    "<script>${content}</script>"
                } else {
                    "<script src=\"${src}\">${content}</script>"
                }
            }

            TagType.titleTag -> "<title>${content}</title>"

            TagType.h1Tag -> "<h1>${content}</h1>"

            TagType.pTag -> "<p>${content}</p>"

            TagType.divTag -> "<div>${content}</div>"

        }
    }

    private fun makeExternalServiceListenerScript() : String {
        var output = ""

        // Builds one listener per enum value; each forwards the event's JSON data to
        // getIMAPlayerEvent under the same event name.
        for(adType in IMAPlayerAdEventType.values()) {
            output += "window.player._internals.externalAdService.on('${adType.value}', (data) => { window.androidSDKInterface.getIMAPlayerEvent('${adType.value}', JSON.stringify(data));});"
        }

        return output
    }
}
