package com.sollario.reader_sdk.component.object.content;


public class ZipContent extends BaseContent {
    protected String zipPath;

    public String getZipPath() { return zipPath; }
    public void setZipPath(String v) { this.zipPath = v; }

}
