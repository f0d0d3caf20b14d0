// Stand-in for the Brightcove player SDK's DownloadStatus (the Brightcove SDK is not served here).
package com.brightcove.player.network;

public class DownloadStatus {
}
