/*
 * Picks one playable stream URL out of a parsed Vimeo config. The H264 entries are tried in the
 * order hd, sd, mobile, then the progressive profiles from widest to narrowest, and the first
 * non-blank URL wins.
 */
package com.selrator.video;

import com.evrerel.flagship.json.VimeoMeta;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class  VimeoHandler {

    /**
     * Any exception during the search, such as a null profile reaching the comparator, yields
     * null, which the activity treats as no stream.
     */
    public String getVideoUrl(VimeoMeta info) {
        try {
            return findUrl(info);
        } catch (Throwable e) {
            return null;
        }
    }

    private String findUrl(VimeoMeta info) {
        if (info == null) return null;
        if (info.request == null) return null;
        if (info.request.files == null) return null;
        // A blank URL is skipped: if hd is "  " and sd is "a", the result is "a". When every
        // candidate is blank, the last blank one seen is returned rather than null.
        String result = null;

        VimeoMeta.H264 h264 = info.request.files.h264;
        if (h264 != null) {
            if (h264.hd != null) {
                if (h264.hd.url != null) {
                    result = h264.hd.url;
                    if (!result.trim().equals("")) return result;
                }
            }
            if (h264.sd != null) {
                if (h264.sd.url != null) {
                    result = h264.sd.url;
                    if (!result.trim().equals("")) return result;
                }
            }
            if (h264.mobile != null) {
                if (h264.mobile.url != null) {
                    result = h264.mobile.url;
                    if (!result.trim().equals("")) return result;
                }
            }
        }
        List<VimeoMeta.MetaProfile> list = info.request.files.progressive;
        if (list != null) {
            // Sorts the config's own list in place.
            Collections.sort(list, new MetaProfileComparator());
            for (VimeoMeta.MetaProfile profile : list) {
                if (profile != null) {
                    if (profile.url != null) {
                        result = profile.url;
                        if (!result.trim().equals("")) return result;
                    }
                }
            }
        }
        return result;
    }

    private static class MetaProfileComparator implements Comparator<VimeoMeta.MetaProfile> {
        @Override
        public int compare(VimeoMeta.MetaProfile first, VimeoMeta.MetaProfile second) {
            // Descending by width: widths 640 and 1280 order as 1280, 640.
            return second.width - first.width;
        }
    }
}
