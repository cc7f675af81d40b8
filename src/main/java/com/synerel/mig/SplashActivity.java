/*
 * Decides where the launch screen goes next. A background task fetches the remote app
 * configuration, and fire() parses it into the shared AppConfig.appModel. After an 8-second delay
 * it opens the update dialog, the promo dialog or MainActivity. Extras on the launch intent can
 * instead open a store page or a web link. Each onResume also preloads native and interstitial ads
 * into static AppConfig slots, and runs a second task that stores the device's public IP and
 * country code in Prefs. The retry panel relTry appears whenever the configuration could not be
 * fetched or parsed, and tapping it retries the fetch.
 */
package com.synerel.mig;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.synerel.mig.models.AppModel;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Retry panel; it is hidden while a fetch is pending and shown when there is no network or the
     * response fails to parse.
     */
    RelativeLayout relTry;
    /**
     * Set by fire() only after the response has parsed; runApp() will not open MainActivity until
     * it is true.
     */
    boolean isFired = false;
    boolean isCalled = false;
    /**
     * Holds the delayed routing posted by fire(), so onDestroy can drop it.
     */
    Handler handlerRun;

    /**
     * Hides the retry panel at start. A tap hides it again and starts a new sync only when the
     * network is up; otherwise the panel stays visible.
     */
    private void initView() {
        relTry = findViewById(R.id.relTry);
        relTry.setVisibility(View.GONE);

        relTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTry.setVisibility(View.GONE);
                if (AppConfig.isNetworkAvailable(getApplicationContext())) {
                    new sync().execute();
                } else {
                    relTry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the promo dialog (request 102) only when the package named in the settings is not
     * installed; if it already is, the user goes straight on through runApp().
     */
    private void showAds() {
        if (!isPackageInstalled(AppConfig.appModel.getAppSettings().getAdsTarget())) {
            Intent intent = new Intent(SplashActivity.this, AdsDialog.class);
            startActivityForResult(intent, 102);
        } else {
            runApp();
        }
    }

    /**
     * Request code 101; the dialog's result comes back through onActivityResult.
     */
    private void showUpdate() {
        Intent intent = new Intent(SplashActivity.this, UpdateDialog.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Linear scan of every installed application, comparing package names exactly; a null name
     * matches nothing and returns false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(0)) {
            if (packageInfo.packageName.equals(packagename)) return true;
        }
        return false;
    }

    /**
     * Turns the sync response into the shared model and schedules routing. A failed fetch yields
     * "err" or "", which the JSONObject check rejects, so the catch shows the retry panel. The
     * same happens if Gson throws or app_settings is null. Only the success path sets isFired.
     */
    private void fire(String result) {
        try {
            // Throws if the response is not valid JSON
            new JSONObject(result);
            AppConfig.appModel = new Gson().fromJson(result, AppModel.class);
            isFired = true;
            // Ad unit ids are copied into AppConfig only when the server turns AdMob on.
            if (AppConfig.appModel.getAppSettings().isAdmobStatus()) {
                AppConfig.setIds();
            }
            // Kept in a field so onDestroy can cancel the pending routing.
            handlerRun = new Handler(getMainLooper());
            // Routing runs 8000 ms later on the main thread and reads the model again at that
            // time.
            handlerRun.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Order matters: a newer server version wins over ads. For example, server 12
                    // against local 11 opens the update dialog even with ads on, while equal codes
                    // fall through to the ads check.
                    if (AppConfig.appModel.getAppSettings().getVersionCode() > AppConfig.versionCode) {
                        showUpdate();
                    } else if (AppConfig.appModel.getAppSettings().isAdsStatus()) {
                        showAds();
                    } else {
                        runApp();
                    }
                }
            }, 8000);
        } catch (Exception e) {
            // Any parse or model failure leaves the user on the retry panel instead of routing.
            relTry.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Writes the app id from Prefs, or the AppConfig default, into the package's meta-data bundle
     * under the Mobile Ads application id key. A missing package or an absent meta-data bundle is
     * caught and ignored.
     */
    private void initAdmobId() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String appId = Prefs.getString(AppKeys.admobId, AppConfig.admobId);
            bundle.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }
    }

    /**
     * Loads one native ad. The id from Prefs replaces the AppConfig default only when the stored
     * AdMob status is "1". On success the ad and a loaded flag are stored in AppConfig; a failure
     * is only logged.
     */
    private void loadNative() {

        String nativeId = AppConfig.nativeId;

        if (Prefs.getString(AppKeys.admobStatus, "0").equals("1")) {
            nativeId = Prefs.getString(AppKeys.nativeId, AppConfig.nativeId);
        }

        AdLoader adLoader = new AdLoader.Builder(this, nativeId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Log.e("ad-status", "onAdFailedToLoad: loaded");
                        AppConfig.isNativeLoaded = true;
                        AppConfig.nativeAd = nativeAd;
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e("ad-status", "onAdFailedToLoad: " + adError.getMessage());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Uses the same id selection as loadNative, but falls back to an empty string when the status
     * is "1" and no id is stored. A loaded interstitial goes into AppConfig.interstitialAd with
     * isSplashLoaded set; a failure leaves both untouched.
     */
    private void loadFullAfterSplash() {
        String fullSplash = AppConfig.fullSplash;
        if (Prefs.getString(AppKeys.admobStatus, "0").equals("1")) {
            fullSplash = Prefs.getString(AppKeys.fullSplash, "");
        }
        InterstitialAd.load(SplashActivity.this, fullSplash, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                AppConfig.isSplashLoaded = true;
                AppConfig.interstitialAd = interstitialAd;
            }
        });
    }

    /**
     * Mirrors loadFullAfterSplash for the before-connect slot, filling
     * AppConfig.beforeInterstitial and isBeforeLoaded.
     */
    private void loadFullBeforeConnect() {
        String fullBeforeConnect = AppConfig.fullBeforeConnect;
        if (Prefs.getString(AppKeys.admobStatus, "0").equals("1")) {
            fullBeforeConnect = Prefs.getString(AppKeys.fullBeforeConnect, "");
        }
        InterstitialAd.load(SplashActivity.this, fullBeforeConnect, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                AppConfig.isBeforeLoaded = true;
                AppConfig.beforeInterstitial = interstitialAd;
            }
        });
    }

    /**
     * With the stored VPN status "0" (also the default), all three ads are queued on the main
     * looper; any other value queues only the native ad. Each load is posted rather than called
     * directly, so it runs after the current callback returns.
     */
    private void loadAdmob() {

        if (Prefs.getString(AppKeys.vpnStatus, "0").equals("0")) {
            Handler handlerNative = new Handler(getMainLooper());
            handlerNative.post(new Runnable() {
                @Override
                public void run() {
                    loadNative();
                }
            });

            Handler handlerFullAfterSplash = new Handler(getMainLooper());
            handlerFullAfterSplash.post(new Runnable() {
                @Override
                public void run() {
                    loadFullAfterSplash();
                }
            });

            Handler handlerFullBeforeConnect = new Handler(getMainLooper());
            handlerFullBeforeConnect.post(new Runnable() {
                @Override
                public void run() {
                    loadFullBeforeConnect();
                }
            });
        } else {
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadNative();
                }
            });
        }
    }

    /**
     * Routes launches that carry extras by their "action" string. A missing action makes the
     * switch throw, and the catch turns that into a normal sync, as does a null data link under
     * open_web.
     */
    private void handleIntent(Bundle bundle) {
        try {
            String action = bundle.getString("action");
            String data = bundle.getString("data");
            switch (action) {
                case "open_app":
                    new sync().execute();
                    break;
                case "open_market": {
                    // Opens the store listing for the package named in data; finish() runs first
                    // so the splash does not stay on the back stack.
                    Uri uri = Uri.parse("market://details?id=" + data);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    finish();
                    startActivity(intent);
                    break;
                }
                case "open_web": {
                    Uri uri = Uri.parse(data);
                    String scheme = uri.getScheme();
                    // Only http and https links are opened; any other scheme, or none at all,
                    // falls back to a normal start.
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        new sync().execute();
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Limits the view intent to activities that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    finish();
                    startActivity(intent);
                    break;
                }
            }
        } catch (Exception e) {
            new sync().execute();
        }
    }

    /**
     * Opens MainActivity with a slide transition only after a successful parse; otherwise it shows
     * the retry panel. It is reached from the routing runnable, from showAds and from dialog
     * results.
     */
    private void runApp() {
        if (isFired) {
            finish();
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        } else {
            relTry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();

        Intent intent = getIntent();
        // Any extras at all, even ones without an action, send control to handleIntent and skip
        // the network check.
        if (intent != null && intent.getExtras() != null) {
            handleIntent(intent.getExtras());
        } else if (AppConfig.isNetworkAvailable(getApplicationContext())) {
            new sync().execute();
        } else {
            relTry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both dialogs are handled alike, and any other result keeps the splash open.
        if (resultCode == RESULT_CANCELED) {
            runApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the routing delay ends opens nothing afterwards.
        if (handlerRun != null) handlerRun.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a dialog reloads the ads and queries the IP
        // again.
        initAdmobId();
        loadAdmob();

        new ipDetector().execute();

        if (isCalled) {
            AppConfig.showToast(getApplicationContext(), "text");
        }
    }

    /**
     * Fetches the device's public address and country from an IP lookup service and stores the
     * "query" and "countryCode" fields in Prefs. Any failure returns null and leaves the stored
     * values unchanged.
     */
    private class ipDetector extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                URL url = new URL("http://ip-api.com/json/?fields=61439");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                String res = ApiConfig.getRequestResult(connection.getInputStream());
                return new JSONObject(res);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Missing fields become empty strings through optString.
            if (jsonObject != null) {
                try {
                    Prefs.putString(AppKeys.privateIp, jsonObject.optString("query"));
                    Prefs.putString(AppKeys.privateFlag, jsonObject.optString("countryCode"));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fetches the start route from ApiConfig over HTTPS with a header name and value also taken
     * from ApiConfig, then hands the body to fire() on the main thread. The result is the body on
     * HTTP 200, "" on any other status, and "err" when an exception occurs; fire() rejects both
     * markers.
     */
    private class sync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String uri = ApiConfig.getData(ApiConfig.Route.start);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String response = "err";
            try {
                URL url = new URL(uri);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key and trust managers make the TLS context use the platform defaults.
                sc.init(null, null, new SecureRandom());
                httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

                httpsURLConnection.setRequestProperty(ApiConfig.getData(ApiConfig.Route.question), ApiConfig.getData(ApiConfig.Route.answer));

                // Both timeouts are 100000 ms, so a stalled server can delay the retry panel by up
                // to that long per phase.
                httpsURLConnection.setConnectTimeout(100000);
                httpsURLConnection.setReadTimeout(100000);
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();

                if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream stream = new BufferedInputStream(httpsURLConnection.getInputStream());
                    response = ApiConfig.getRequestResult(stream);
                } else {
                    response = "";
                }
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            fire(result);
        }
    }
}
