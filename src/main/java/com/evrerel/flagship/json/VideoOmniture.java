/*
 * Immutable, serializable holder for six string fields describing a video for analytics or
 * tracking use; the constructor sets all of them and each has a getter.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class VideoOmniture implements Serializable {
    private final String dbpath;
    private final String pageName;
    private final String source;
    private final String channel;
    private final String contentSubsection;
    private final String contentType;

    public VideoOmniture(String dbpath, String pageName, String source, String channel, String contentSubSection,
                         String contentType) {
        this.dbpath = dbpath;
        this.pageName = pageName;
        this.source = source;
        this.channel = channel;
        // The parameter is spelled contentSubSection but is stored in contentSubsection and read
        // back through getContentSubsection.
        this.contentSubsection = contentSubSection;
        this.contentType = contentType;
    }

    public String getDbpath() {
        return dbpath;
    }

    public String getPageName() {
        return pageName;
    }

    public String getSource() {
        return source;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentSubsection() {
        return contentSubsection;
    }

    public String getContentType() {
        return contentType;
    }
}
