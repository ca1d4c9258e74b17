// Stand-in for the Pgyer update SDK's description of a newer build (com.pgyersdk).
package com.pgyersdk.javabean;

public class AppBean {
    private String versionName;
    private String releaseNote;
    private String downloadURL;

    public String getVersionName() {
        return versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
