// Stand-in for the Brightcove player SDK's AdAsset (the Brightcove SDK is not served here).
package com.brightcove.player.ads;

public class AdAsset {
    public enum AdType {
        PREROLL,
        MIDROLL,
        POSTROLL
    }
}
