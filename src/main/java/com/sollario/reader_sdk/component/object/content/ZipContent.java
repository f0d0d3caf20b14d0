package com.sollario.reader_sdk.component.object.content;


/** A downloaded zip: the temporary file it was saved to, and the path it belongs at. */
public class ZipContent extends ByteContent {
    protected String zipPath;
    protected String fullPath;

    public String getZipPath() { return zipPath; }
    public void setZipPath(String v) { this.zipPath = v; }
    /** The temporary download as a file uri. */
    public String getZipLocation() { return zipPath != null ? android.net.Uri.fromFile(new java.io.File(zipPath)).toString() : null; }
    public String getFullPath() { return fullPath; }
    public void setFullPath(String v) { this.fullPath = v; }

}
