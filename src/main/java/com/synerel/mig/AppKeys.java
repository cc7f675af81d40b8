/*
 * Names the preference keys shared by every class that reads or writes Prefs, so a writer and its
 * reader agree on the key. Changing a value here changes where values are looked up, and anything
 * already saved under the old name is no longer found.
 */
package com.synerel.mig;

/**
 * Names of the values kept in Prefs.
 */
public class AppKeys {
    public static final String admobId = "admob_id";
    public static final String admobStatus = "admob_status";
    public static final String nativeId = "native_id";
    public static final String fullSplash = "full_splash";
    public static final String fullBeforeConnect = "full_before_connect";
    public static final String fullAfterConnect = "full_after_connect";
    /**
     * Holds "1" while connected and "0" after disconnecting, as ConnectTest asserts.
     */
    public static final String vpnStatus = "vpn_status";
    public static final String privateIp = "private_ip";
    public static final String privateFlag = "private_flag";
    public static final String timeStamp = "time_stamp";
    public static final String prefsConnectedConfig = "connected_config";
    public static final String prefsConnectedCountryName = "connected_country_name";
    public static final String prefsConnectedCountryCode = "connected_country_code";
    public static final String prefsConnectedCountryIp = "connected_country_ip";
    public static final String prefsShowCountryFlag = "show_country_flag";
    public static final String rateCount = "rate_count";
    public static final String rateStatus = "rate_status";
    /**
     * While this holds "1", the next MainActivity start opens TermsDialog; on the start after that
     * it no longer opens, as MainActivityTest shows.
     */
    public static final String isFirst = "is_first";
    public static final String isGoogleRated = "is_google_rated";
}
