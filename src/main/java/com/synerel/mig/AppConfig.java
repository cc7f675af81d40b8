/*
 * Holds static state shared across screens: the parsed start payload in appModel, the loaded ad
 * objects with flags saying whether each is ready, and fixed default ad ids. setIds copies the
 * payload's ad ids into Prefs under AppKeys names, and getFlagByCode builds a flag image address
 * from the flag_url resource. appModel must be set before setIds runs or before any screen that
 * reads its settings opens; otherwise they throw a NullPointerException.
 */
package com.synerel.mig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pixplicity.easyprefs.library.Prefs;
import com.synerel.mig.models.AppModel;
import com.synerel.mig.models.AppSettings;

import java.util.Locale;

/**
 * State the screens share: the start payload, the loaded ads, and this build's defaults.
 */
public class AppConfig {
    /**
     * Equal to the manifest's android:versionCode. A payload version_code above it offers the
     * update.
     */
    public static final int versionCode = 1;
    public static final String vpnStatusTag = "vpn-status";

    // Default ad unit ids, used until the payload's ids are stored by setIds().
    public static final String admobId = "admob-app-id";
    public static final String nativeId = "admob-native-home";
    public static final String fullSplash = "admob-full-after-splash";
    public static final String fullBeforeConnect = "admob-full-before-connect";
    public static final String fullAfterConnect = "admob-full-after-connect";

    /**
     * Null until the start payload is parsed; the tests wait for it to become non-null as the sign
     * that the sync finished.
     */
    public static AppModel appModel;

    public static boolean isNativeLoaded = false;
    public static NativeAd nativeAd;
    public static boolean isSplashLoaded = false;
    public static InterstitialAd interstitialAd;
    public static boolean isBeforeLoaded = false;
    public static InterstitialAd beforeInterstitial;
    /**
     * Becomes true once the before-connect ad has been shown. The connect test shows that the
     * first tap only shows that ad and the second tap starts connecting.
     */
    public static boolean isBeforeShown = false;
    public static boolean isAfterDcLoaded = false;
    public static InterstitialAd afterDisconnect;
    public static boolean isAfterConnectLoaded = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and the null check
        // turns that into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the payload's ad ids, which the ad loads then read while admobStatus is "1".
     */
    public static void setIds() {
        AppSettings settings = appModel.getAppSettings();
        // Stored as the string "1", the value the splash test reads back with Prefs.getString.
        Prefs.putString(AppKeys.admobStatus, "1");
        Prefs.putString(AppKeys.admobId, settings.getAdmobId());
        Prefs.putString(AppKeys.nativeId, settings.getAdmobNativeHome());
        Prefs.putString(AppKeys.fullSplash, settings.getAdmobFullAfterSplash());
        Prefs.putString(AppKeys.fullBeforeConnect, settings.getAdmobFullBeforeConnect());
        Prefs.putString(AppKeys.fullAfterConnect, settings.getAdmobFullAfterConnect());
    }

    public static String getFlagByCode(String code) {
        // The code is lowercased with Locale.ROOT so the result doesn't depend on the device
        // locale; for example, "US" fills the flag_url pattern with "us". A null code throws a
        // NullPointerException.
        return String.format(AppClass.context.getString(R.string.flag_url), code.toLowerCase(Locale.ROOT));
    }
}
