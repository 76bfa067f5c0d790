/*
 * Mutable data holder with an int id, four named strings, a boolean status and a version string,
 * each read and written through plain getters and setters with no checks. Its one derived answer,
 * isDownLoad, compares the stored version against a single fixed string, and toString renders
 * every field as text.
 */
package com.zenrolin.jianying.bean;

public class VersionModel {

    private int appmarkId;
    private String appmarkName;
    private String appmarkLogo;
    private String appmarkAddress;
    private String appmarkContent;
    /**
     * Defaults to false until setStatus is called.
     */
    private boolean status;
    /**
     * Null until set, in which case isDownLoad returns false.
     */
    private String appVersion;

    public int getAppmarkId() {
        return appmarkId;
    }

    public void setAppmarkId(int appmarkId) {
        this.appmarkId = appmarkId;
    }

    public String getAppmarkName() {
        return appmarkName;
    }

    public void setAppmarkName(String appmarkName) {
        this.appmarkName = appmarkName;
    }

    public String getAppmarkLogo() {
        return appmarkLogo;
    }

    public void setAppmarkLogo(String appmarkLogo) {
        this.appmarkLogo = appmarkLogo;
    }

    public String getAppmarkAddress() {
        return appmarkAddress;
    }

    public void setAppmarkAddress(String appmarkAddress) {
        this.appmarkAddress = appmarkAddress;
    }

    public String getAppmarkContent() {
        return appmarkContent;
    }

    public void setAppmarkContent(String appmarkContent) {
        this.appmarkContent = appmarkContent;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Exact, case-sensitive match only, so a value with trailing space also gives false; calling
     * equals on the literal makes a null appVersion return false instead of throwing.
     */
    public boolean isDownLoad() {
        return "1.9.8".equals(appVersion);
    }

    @Override
    public String toString() {
        // Null fields appear as the text null; appVersion alone is printed without quotes.
        return "VersionModel{" +
                "appmarkId=" + appmarkId +
                ", appmarkName='" + appmarkName + '\'' +
                ", appmarkLogo='" + appmarkLogo + '\'' +
                ", appmarkAddress='" + appmarkAddress + '\'' +
                ", appmarkContent='" + appmarkContent + '\'' +
                ", status=" + status +
                ", appVersion=" + appVersion +
                '}';
    }
}
