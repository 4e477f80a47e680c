package com.alnedex.hmreader.app.bean;

/**
 * An app-download ad opened from a web page: the apk url and package it installs, the tracking
 * urls (JSON arrays as text) of each install step, and whether each step was reported.
 */
public class DownloadApkAd {

    /**
     * adKey identifies the ad. The three report flags start false and are set once that step's
     * urls have been reported.
     */
    private String adKey;
    private String url;
    private String packageName;
    /**
     * Each of these holds a JSON array of tracking urls as text and is parsed where the step is
     * reported, not here.
     */
    private String instDownSuccUrls;
    private String instInstallStartUrls;
    private String instInstallSuccUrls;
    /**
     * These flags change only through their setters.
     */
    private boolean isDownSuccReport;
    private boolean isInstallStartReport;
    private boolean isInstallSuccReport;

    public String getAdKey() {
        return adKey;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInstDownSuccUrls() {
        return instDownSuccUrls;
    }

    public String getInstInstallStartUrls() {
        return instInstallStartUrls;
    }

    public String getInstInstallSuccUrls() {
        return instInstallSuccUrls;
    }

    public boolean getIsDownSuccReport() {
        return isDownSuccReport;
    }

    public void setIsDownSuccReport(boolean isDownSuccReport) {
        this.isDownSuccReport = isDownSuccReport;
    }

    public boolean getIsInstallStartReport() {
        return isInstallStartReport;
    }

    public void setIsInstallStartReport(boolean isInstallStartReport) {
        this.isInstallStartReport = isInstallStartReport;
    }

    public boolean getIsInstallSuccReport() {
        return isInstallSuccReport;
    }

    public void setIsInstallSuccReport(boolean isInstallSuccReport) {
        this.isInstallSuccReport = isInstallSuccReport;
    }
}
