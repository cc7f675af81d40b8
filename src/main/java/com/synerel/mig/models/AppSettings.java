/*
 * Holds the app_settings object of the start response as read by Gson. It carries ad unit ids for
 * several interstitial slots and a native slot, the promo dialog's title, text, image and target
 * package, a remote version code, two on/off flags and a privacy link. SplashActivity compares
 * versionCode with AppConfig.versionCode, checks adsStatus and admobStatus, and tests adsTarget
 * against installed packages. Absent keys leave strings null, the int 0 and the booleans false.
 */
package com.synerel.mig.models;

import com.google.gson.annotations.SerializedName;

public class AppSettings {
    @SerializedName("admob_full_after_connect")
    private String admobFullAfterConnect;

    @SerializedName("admob_full_after_disconnect")
    private String admobFullAfterDisconnect;

    /**
     * Package name; the promo dialog is skipped when a package with exactly this name is
     * installed.
     */
    @SerializedName("ads_target")
    private String adsTarget;

    @SerializedName("admob_full_before_disconnect")
    private String admobFullBeforeDisconnect;

    /**
     * A value above AppConfig.versionCode opens the update dialog; an absent key gives 0, which
     * never exceeds a non-negative local code.
     */
    @SerializedName("version_code")
    private int versionCode;

    @SerializedName("ads_desc")
    private String adsDesc;

    @SerializedName("admob_full_after_splash")
    private String admobFullAfterSplash;

    @SerializedName("admob_full_before_connect")
    private String admobFullBeforeConnect;

    @SerializedName("ads_title")
    private String adsTitle;

    /**
     * Gates AppConfig.setIds() in fire(). It is separate from adsStatus, which gates the promo
     * dialog.
     */
    @SerializedName("admob_status")
    private boolean admobStatus;

    @SerializedName("ads_status")
    private boolean adsStatus;

    @SerializedName("admob_id")
    private String admobId;

    @SerializedName("ads_img")
    private String adsImg;

    @SerializedName("privacy_url")
    private String privacyUrl;

    @SerializedName("admob_native_home")
    private String admobNativeHome;

    public void setAdmobFullAfterConnect(String admobFullAfterConnect) {
        this.admobFullAfterConnect = admobFullAfterConnect;
    }

    public String getAdmobFullAfterConnect() {
        return admobFullAfterConnect;
    }

    public void setAdmobFullAfterDisconnect(String admobFullAfterDisconnect) {
        this.admobFullAfterDisconnect = admobFullAfterDisconnect;
    }

    public String getAdmobFullAfterDisconnect() {
        return admobFullAfterDisconnect;
    }

    public void setAdsTarget(String adsTarget) {
        this.adsTarget = adsTarget;
    }

    public String getAdsTarget() {
        return adsTarget;
    }

    public void setAdmobFullBeforeDisconnect(String admobFullBeforeDisconnect) {
        this.admobFullBeforeDisconnect = admobFullBeforeDisconnect;
    }

    public String getAdmobFullBeforeDisconnect() {
        return admobFullBeforeDisconnect;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setAdsDesc(String adsDesc) {
        this.adsDesc = adsDesc;
    }

    public String getAdsDesc() {
        return adsDesc;
    }

    public void setAdmobFullAfterSplash(String admobFullAfterSplash) {
        this.admobFullAfterSplash = admobFullAfterSplash;
    }

    public String getAdmobFullAfterSplash() {
        return admobFullAfterSplash;
    }

    public void setAdmobFullBeforeConnect(String admobFullBeforeConnect) {
        this.admobFullBeforeConnect = admobFullBeforeConnect;
    }

    public String getAdmobFullBeforeConnect() {
        return admobFullBeforeConnect;
    }

    public void setAdsTitle(String adsTitle) {
        this.adsTitle = adsTitle;
    }

    public String getAdsTitle() {
        return adsTitle;
    }

    public void setAdmobStatus(boolean admobStatus) {
        this.admobStatus = admobStatus;
    }

    public boolean isAdmobStatus() {
        return admobStatus;
    }

    public void setAdsStatus(boolean adsStatus) {
        this.adsStatus = adsStatus;
    }

    public boolean isAdsStatus() {
        return adsStatus;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public String getAdmobId() {
        return admobId;
    }

    public void setAdsImg(String adsImg) {
        this.adsImg = adsImg;
    }

    public String getAdsImg() {
        return adsImg;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setAdmobNativeHome(String admobNativeHome) {
        this.admobNativeHome = admobNativeHome;
    }

    public String getAdmobNativeHome() {
        return admobNativeHome;
    }
}
