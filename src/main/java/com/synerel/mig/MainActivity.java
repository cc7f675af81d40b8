/*
 * Runs the main VPN screen, where one button starts, cancels or ends an OpenVPN tunnel and the
 * screen follows the states the OpenVPN service reports. A tap goes through action() to
 * connecting() and checkVpnProfile(), which asks for VPN consent if needed and then either starts
 * the server at serverIndex or first fetches a fresh server list. startVpn() parses that server's
 * config, launches it and schedules a 12-second check, which moves on to the next server or gives
 * up. updateState() passes service states to connected() and disconnected(), which update the
 * button, the label, the notification and the elapsed-time counter. The flags isConnecting,
 * isConnected and isShowConnected are shared by all these paths and are reset by cancel() and
 * stopVPN(), while ads, a rating prompt and dialogs come and go through the request codes handled
 * in onActivityResult().
 */
package com.synerel.mig;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.synerel.mig.models.AppModel;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements VpnStatus.StateListener {
    boolean isWaiting;
    boolean isTry;
    ImageView imgFlag;
    TextView lblLocation;
    NotificationManager mNotificationManager;
    /**
     * Null until the binding made in onResume connects, and cleared again by
     * onServiceDisconnected; every use of it checks for null first.
     */
    IOpenVPNServiceInternal mService;
    RelativeLayout relAction;
    RelativeLayout relAdmob;
    /**
     * The elapsed-time tick reposts itself, so calling removeCallbacks with this reference is what
     * stops the counter.
     */
    Runnable runnable;
    TextView lblTime;
    TextView lblStatus;
    int tryIndex;
    /**
     * Counts server switches in the current attempt; startChecking gives up when it reaches 3, and
     * connecting() sets it back to 0 before any check reads it.
     */
    int tryCount;
    /**
     * Position in the server list of the server being tried; cancel() and a freshly fetched list
     * both set it back to 0.
     */
    int serverIndex;
    /**
     * True from startVpn until the tunnel connects or the attempt is cancelled; while it is set,
     * not-connected reports are ignored and the pending retry check keeps going.
     */
    boolean isConnecting;
    boolean isConnected;
    /**
     * Lets connected() store the start time and open ReportActivity only once per connection.
     */
    boolean isShowConnected;
    /**
     * Keeps connected() from starting a second ticking counter when the connected state is
     * reported more than once.
     */
    boolean isDurationStarted;
    boolean isAfterDcLoaded;
    boolean isAfterResult;
    /**
     * Only its hashCode is used, as a fixed notification id, so each status update replaces the
     * same notification.
     */
    String NOTIFICATION_CHANNEL_BG_ID;
    /**
     * Set by the first back press and cleared 2 seconds later; a second press inside that window
     * exits.
     */
    boolean doubleBackToExitPressedOnce;
    /**
     * Created in the constructor, so it is tied to the looper of the thread that builds the
     * activity; it runs the elapsed-time tick.
     */
    Handler handler;

    public MainActivity() {
        this.doubleBackToExitPressedOnce = false;
        this.isConnected = false;
        this.isWaiting = false;
        this.isTry = false;
        this.isAfterResult = false;
        this.tryIndex = 0;
        this.tryCount = 12000;
        this.serverIndex = 0;
        this.isConnecting = false;
        this.isShowConnected = false;
        this.isDurationStarted = false;
        this.isAfterDcLoaded = false;
        this.NOTIFICATION_CHANNEL_BG_ID = "openvpn_bg";
        this.handler = new Handler();
    }

    /**
     * Binds the views, shows the first server's flag and country before anything connects, and
     * wires up the buttons; it reads item 0 of the server list, so that list must not be empty
     * when the activity is created.
     */
    private void initView() {
        this.mNotificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        this.imgFlag = this.findViewById(R.id.imgFlag);
        Glide.with(this).load(AppConfig.getFlagByCode(AppConfig.appModel.getConfigModel().getItems().get(0).getCountryCode())).placeholder(R.drawable.ic_fast).into(imgFlag);
        this.lblLocation = this.findViewById(R.id.lblLocation);
        this.lblLocation.setText(AppConfig.appModel.getConfigModel().getItems().get(0).getCountryName());
        this.lblStatus = this.findViewById(R.id.lblStatus);
        this.lblTime = this.findViewById(R.id.lblTime);
        this.relAdmob = this.findViewById(R.id.relAdmob);
        // The ad container stays hidden until loadNative() has an ad to put in it.
        this.relAdmob.setVisibility(View.GONE);
        this.relAction = this.findViewById(R.id.relAction);
        this.relAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.action();
            }
        });
        this.findViewById(R.id.imgIP).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent it = new Intent(MainActivity.this, IpDialog.class);
                MainActivity.this.startActivity(it);
            }
        });
        this.findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The share text ends with a store link built from this app's package name.
                String shareBody = "Check out " + MainActivity.this.getResources().getString(R.string.app_name)
                        + "!\n\n" + "Board on Fast VPN to unblock the world with unlimited and secure internet. And it's totally free." + "\n\n" + "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                MainActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
        this.findViewById(R.id.relLocation).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    /**
     * Handles a tap on the main button according to state: a live tunnel asks for confirmation
     * (result 141), an attempt in progress is cancelled, and otherwise a connect begins. If the
     * pre-connect interstitial is loaded but not yet shown, that tap only shows the ad and sets
     * the flag, so the connect starts on the next tap.
     */
    private void action() {
        if (this.isConnected) {
            this.startActivityForResult(new Intent(this, DisconnectDialog.class), 141);
        } else if (this.isConnecting) {
            this.cancel();
        } else if (AppConfig.isBeforeLoaded) {
            if (!AppConfig.isBeforeShown) {
                AppConfig.isBeforeShown = true;
                AppConfig.beforeInterstitial.show(this);
            } else {
                this.connecting();
            }
        } else {
            this.connecting();
        }
    }

    /**
     * Puts the screen back to its idle look and stops the counter; the label reads "Try again !"
     * when isTry marks a failed attempt, and the notification repeats whatever the label now says.
     */
    private void disconnected() {
        this.isDurationStarted = false;
        this.isShowConnected = false;
        this.isConnected = false;
        this.handler.removeCallbacks(this.runnable);
        this.lblTime.setText("00:00:00");
        this.relAction.setBackgroundResource(R.drawable.btn_disconnected);
        this.lblStatus.setTextColor(this.getResources().getColor(R.color.white));
        if (this.isTry) {
            this.lblStatus.setText("Try again !");
        } else {
            this.lblStatus.setText("Disconnected");
        }
        this.showNotification(this.lblStatus.getText().toString());
    }

    private void connected() {
        this.isConnected = true;
        // The attempt is over, so a later not-connected state (the tunnel dropping) is shown.
        this.isConnecting = false;
        this.relAction.setBackgroundResource(R.drawable.btn_connected);
        this.lblStatus.setTextColor(this.getResources().getColor(R.color.green));
        this.lblStatus.setText("Connected");
        this.showNotification("Connected");
        // Once per connection, the start time and vpnStatus "1" are stored and ReportActivity
        // opens. disconnected() and cancel() clear the flag, and its result (161) triggers the
        // interstitial and the rate check.
        if (!this.isShowConnected) {
            isShowConnected = true;
            Prefs.putString(AppKeys.timeStamp, String.valueOf(System.currentTimeMillis()));
            Prefs.putString(AppKeys.vpnStatus, "1");
            this.startActivityForResult(new Intent(this, ReportActivity.class), 161);
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        }

        // connected() can run each time the service reports the connected level, so this flag
        // keeps only one counter running.
        if (!this.isDurationStarted) {
            this.isDurationStarted = true;
            this.startDuration();
        }

    }

    /**
     * Resetting tryCount and isTry gives each new attempt its full retry budget in startChecking.
     */
    private void connecting() {
        this.tryCount = 0;
        this.isTry = false;
        this.relAction.setBackgroundResource(R.drawable.btn_connecting);
        this.lblStatus.setTextColor(this.getResources().getColor(R.color.white));
        this.lblStatus.setText("Connecting...");
        this.checkVpnProfile();
    }

    /**
     * Starts a once-a-second tick that shows the time since the start stored in Prefs by
     * connected(). Because the elapsed time comes from that timestamp and not from a count of
     * ticks, a late tick does not skew it. When not connected, it stops the tick instead and shows
     * zero.
     */
    private void startDuration() {
        try {
            if (this.isConnected) {
                this.runnable = new Runnable() {
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                MainActivity.this.isDurationStarted = true;
                                long tsLong = Long.parseLong(Prefs.getString(AppKeys.timeStamp, "0"));
                                long duration = System.currentTimeMillis() - tsLong;
                                // Hours wrap at 24. For example, 3,725,000 ms is 3725 s, which
                                // gives hours 1, minutes 62 % 60 = 2 and seconds 5, shown as
                                // 01:02:05; 90,000,000 ms (25 h) shows 01:00:00.
                                int diffInHours = (int) (duration / (3600 * 1000) % 24);
                                int diffInMinutes = (int) (duration / (60 * 1000) % 60);
                                int diffInSeconds = (int) (duration / 1000) % 60;
                                // A single digit gets a leading zero so each field is two
                                // characters wide; the modulo steps keep every field below 60, and
                                // hours below 24.
                                String hours = String.valueOf(diffInHours).length() == 1 ? "0" + String.valueOf(diffInHours) : String.valueOf(diffInHours);
                                String minutes = String.valueOf(diffInMinutes).length() == 1 ? "0" + String.valueOf(diffInMinutes) : String.valueOf(diffInMinutes);
                                String seconds = String.valueOf(diffInSeconds).length() == 1 ? "0" + String.valueOf(diffInSeconds) : String.valueOf(diffInSeconds);
                                String durationText = hours + ":" + minutes + ":" + seconds;
                                MainActivity.this.lblTime.setText(durationText);
                                // Reposting keeps the tick going until removeCallbacks runs in
                                // disconnected(), in cancel() or on a double back press.
                                MainActivity.this.handler.postDelayed(MainActivity.this.runnable, 1000);

                            }

                        });
                    }
                };
                this.handler.postDelayed(this.runnable, 1000L);
            } else {
                this.handler.removeCallbacks(this.runnable);
                this.lblTime.setText("00:00:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare returns an Intent while the user has not yet allowed this app to run a VPN, and the
     * consent screen's answer comes back as request 131. Once consent is given, the current server
     * is started, or, if serverIndex has reached the count in the config, a fresh list is fetched
     * first and getConfig starts from it.
     */
    private void checkVpnProfile() {
        Intent intent = VpnService.prepare(AppClass.context);
        if (intent != null) {
            startActivityForResult(intent, 131);
        } else {
            try {
                if (this.serverIndex < AppConfig.appModel.getConfigModel().getCount()) {
                    startVpn();
                } else {
                    new getConfig().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.isTry = true;
                this.cancel();
            }

        }
    }

    /**
     * Schedules one check 12 seconds after a server is started, and each startVpn call schedules
     * its own. For example, with five servers the checks raise tryCount 0→1→2→3 while trying
     * indices 1, 2 and 3, and the fourth check finds 3 and cancels, about 48 seconds after the
     * first start.
     */
    private void startChecking() {
        if (!this.isConnected && this.isConnecting) {
            // This Handler uses the calling thread's looper, which is the UI thread for every
            // caller in this class.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        // A cancelled attempt is no longer connecting, so its pending check ends.
                        if (!MainActivity.this.isConnected && MainActivity.this.isConnecting) {
                            if (MainActivity.this.tryCount == 3) {
                                MainActivity.this.isTry = true;
                                MainActivity.this.cancel();
                            } else {
                                ++MainActivity.this.tryCount;
                                // With two servers, the first check moves from index 0 to 1, and
                                // the second finds that 1 is the last index and gives up.
                                if (MainActivity.this.serverIndex < AppConfig.appModel.getConfigModel().getItems().size() - 1) {
                                    ++MainActivity.this.serverIndex;
                                    MainActivity.this.startVpn();
                                } else {
                                    MainActivity.this.isTry = true;
                                    MainActivity.this.cancel();
                                }
                            }
                        }
                    } catch (Exception e) {
                        MainActivity.this.isTry = true;
                        MainActivity.this.cancel();
                    }

                }
            }, 12000L);
        }

    }

    /**
     * Copies the current server's config, address and country into Prefs under the
     * connected-server keys before the tunnel starts; after a disconnect, ipDetector replaces
     * privateIp and privateFlag with the looked-up public address.
     */
    private void initServer() {
        // The text "--proto 11" is rewritten to "--proto udp" here, and startVpn applies the same
        // rewrite to the config it parses.
        String conf = AppConfig.appModel.getConfigModel().getItems().get(this.serverIndex).getConfigContent().replace("--proto 11", "--proto udp");
        String ip = AppConfig.appModel.getConfigModel().getItems().get(this.serverIndex).getConfigIp();
        String name = AppConfig.appModel.getConfigModel().getItems().get(this.serverIndex).getCountryName();
        String code = AppConfig.appModel.getConfigModel().getItems().get(this.serverIndex).getCountryCode();
        Prefs.putString(AppKeys.privateIp, ip);
        Prefs.putString(AppKeys.prefsConnectedConfig, conf);
        Prefs.putString(AppKeys.prefsConnectedCountryName, name);
        Prefs.putString(AppKeys.prefsConnectedCountryCode, code);
        Prefs.putString(AppKeys.prefsConnectedCountryIp, ip);
        Prefs.putString(AppKeys.privateFlag, code);
    }

    /**
     * Parse errors and a failed profile check are both rethrown as RemoteException, so every
     * caller must catch it. The connect and retry callers end the attempt with "Try again !".
     */
    private void startVpn() throws RemoteException {
        // The flags are set before parsing, so that during this attempt updateState ignores
        // not-connected reports and startChecking goes on to schedule its check.
        this.isConnected = false;
        this.isConnecting = true;
        ConfigParser cp = new ConfigParser();
        try {
            this.initServer();
            String conf = AppConfig.appModel.getConfigModel().getItems().get(this.serverIndex).getConfigContent().replace("--proto 11", "--proto udp");
            cp.parseConfig(new StringReader(conf));
            VpnProfile vp = cp.convertProfile();
            vp.mName = this.getResources().getString(R.string.app_name);
            int error = vp.checkProfile(AppClass.context);
            // checkProfile returns the no_error_found string id when the profile can be used; any
            // other id is turned into its message and thrown.
            if (error != R.string.no_error_found) {
                throw new RemoteException(this.getString(error));
            } else {
                vp.mProfileCreator = this.getPackageName();
                vp.mPersistTun = true;
                vp.mUsername = "---";
                vp.mPassword = "---";
                // The parsed profile is registered with ProfileManager as the temporary profile
                // and then launched.
                ProfileManager.setTemporaryProfile(AppClass.context, vp);
                VPNLaunchHelper.startOpenVpn(vp, AppClass.context);
                // Only a launch that gets this far receives a timed check.
                this.startChecking();
            }
        } catch (ConfigParser.ConfigParseError | IOException e) {
            Log.e("vpn-err", e.getMessage());
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Ends a connection the user confirmed. It clears the flags and stores vpnStatus "0", so the
     * next onCreate runs the rate check and the interstitial. It asks the bound service to stop
     * and starts ipDetector to record the public address seen once the tunnel is gone.
     */
    private void stopVPN() {
        isWaiting = false;
        isConnecting = false;
        this.isConnected = false;
        Prefs.putString(AppKeys.vpnStatus, "0");
        ProfileManager.setConntectedVpnProfileDisconnected(AppClass.context);
        try {
            if (this.mService != null) {
                this.mService.stopVPN(false);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        new ipDetector().execute();
    }

    /**
     * Abandons an attempt or a tunnel: clears the flags and counters so the next connect starts
     * from server 0, stops the counter, and tells the service the user paused before stopping it.
     * It changes no views; the screen resets through disconnected() when updateState gets a
     * not-connected report, which is no longer ignored because isConnecting is now false.
     */
    private void cancel() {
        this.isConnecting = false;
        this.isConnected = false;
        this.isShowConnected = false;
        this.tryIndex = 0;
        this.tryCount = 7000;
        this.serverIndex = 0;
        try {
            this.handler.removeCallbacks(this.runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.mService != null) {
                this.mService.userPause(true);
                this.mService.stopVPN(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            if (this.mService != null) {
                this.mService.stopVPN(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the preloaded native ad in its template; if the ad is not ready yet, it checks once
     * more after 3 seconds and otherwise leaves the ad area hidden.
     */
    private void loadNative() {
        if (AppConfig.isNativeLoaded) {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(null).build();
            TemplateView template = this.findViewById(R.id.my_template);
            template.setStyles(styles);
            template.setNativeAd(AppConfig.nativeAd);
            this.relAdmob.setVisibility(View.VISIBLE);
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (AppConfig.isNativeLoaded) {
                                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(null).build();
                                TemplateView template = MainActivity.this.findViewById(R.id.my_template);
                                template.setStyles(styles);
                                template.setNativeAd(AppConfig.nativeAd);
                                MainActivity.this.relAdmob.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, 3000);
        }
    }

    /**
     * Counts calls in Prefs starting from 1 and opens RateDialog on every third call, unless
     * rateStatus has been set to false. For example, the first call reads 1 and stores 2, the
     * second reads 2 and stores 3, and the third reads 3, resets the count to 1 and shows the
     * dialog.
     */
    private void checkRate() {
        if (Prefs.getInt(AppKeys.rateCount, 1) == 3) {
            Prefs.putInt(AppKeys.rateCount, 1);
            if (Prefs.getBoolean(AppKeys.rateStatus, true))
                startActivity(new Intent(MainActivity.this, RateDialog.class));
        } else {
            Prefs.putInt(AppKeys.rateCount, Prefs.getInt(AppKeys.rateCount, 1) + 1);
        }
    }


    /**
     * Posts or replaces the app's single status notification; tapping it reopens the app through
     * SplashActivity, with flags that reuse a SplashActivity already on top of the task instead of
     * stacking another one.
     */
    private void showNotification(String message) {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        // The id never changes, so each call replaces the earlier notification instead of adding a
        // new one.
        int ID = NOTIFICATION_CHANNEL_BG_ID.hashCode();
        // From Android 8 on, the notification is ongoing and cannot be swiped away; on older
        // versions it is a plain notification that can be dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getPackageName())
                    .setSmallIcon(R.drawable.im_cifan)
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setChannelId(getPackageName())
                    .setOngoing(true)
                    .setContentTitle(getResources().getString(R.string.app_name));
            // The channel id is the package name, matching the id given to the builder above. It
            // is created before the notification is posted, or the system drops the notification.
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "Playback Notification", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(getPackageName());
            // Creating a channel whose id already exists does not add a second one, so every
            // update reuses the same channel.
            mNotificationManager.createNotificationChannel(notificationChannel);
            mNotificationManager.notify(ID, mBuilder.build());
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getPackageName())
                    .setSmallIcon(R.drawable.im_cifan)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setContentText(message)
                    .setAutoCancel(false);
            mNotificationManager.notify(ID, mBuilder.build());
        }

    }

    /**
     * Sets up the screen and the native ad. Then, only when Prefs shows no tunnel is up (vpnStatus
     * "0"), it runs the rate check and shows the splash interstitial, either right away or, if the
     * ad is still loading, with one more try after 3 seconds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.initView();
        // Sets up the OpenVPN status log cache in the app's cache directory before onResume adds
        // the state listener.
        VpnStatus.initLogCache(this.getApplicationContext().getCacheDir());
        VpnStatus.flushLog();
        loadNative();
        if (Prefs.getString(AppKeys.vpnStatus, "0").equals("0")) {
            checkRate();
            if (AppConfig.isSplashLoaded) {
                AppConfig.interstitialAd.show(MainActivity.this);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (AppConfig.isSplashLoaded) {
                                    AppConfig.interstitialAd.show(MainActivity.this);
                                }
                            }
                        });
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);

        // The binding provides mService, which cancel() and stopVPN() need to stop the tunnel;
        // until the connection arrives, they skip that call.
        Intent intent = new Intent(AppClass.context, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        this.bindService(intent, this.mConnection, BIND_AUTO_CREATE);
        // isFirst defaults to "1", so the terms dialog opens only on the first resume after
        // install.
        if (Prefs.getString(AppKeys.isFirst, "1").equals("1")) {
            Prefs.putString(AppKeys.isFirst, "0");
            startActivity(new Intent(MainActivity.this, TermsDialog.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the binding and the listener added in onResume, so state changes that happen
        // while the screen is in the background are not applied to it.
        this.unbindService(this.mConnection);
        VpnStatus.removeStateListener(this);

    }

    /**
     * Keeps mService in step with the binding, as the AIDL proxy to the OpenVPN service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            MainActivity.this.mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            MainActivity.this.mService = null;
        }
    };

    /**
     * Request codes: 131 is VPN consent, 141 the disconnect confirmation, 151 a location choice
     * whose country name and flag are read back from Prefs, and 161 the report screen opened by
     * connected().
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once consent is granted, checkVpnProfile runs again, prepare now returns null and the
        // connection proceeds.
        if (requestCode == 131 && resultCode == RESULT_OK) {
            checkVpnProfile();
        }
        // The after-disconnect interstitial is shown first if it has loaded, and the tunnel is
        // stopped in either case.
        if (requestCode == 141 && resultCode == RESULT_OK) {
            if (AppConfig.isAfterDcLoaded) {
                AppConfig.afterDisconnect.show(this);
            }
            stopVPN();
        }
        if (requestCode == 151 && resultCode == RESULT_OK) {
            // Default values are used when these Prefs keys are unset.
            lblLocation.setText(Prefs.getString(AppKeys.prefsConnectedCountryName, "Fast Location"));
            Glide.with(this).load(Prefs.getString(AppKeys.prefsShowCountryFlag, "fast")).placeholder(R.drawable.ic_fast).into(imgFlag);

        }
        // This runs for any result code; the rate check runs one second later, after the
        // interstitial has been asked to show.
        if (requestCode == 161) {
            if (AppConfig.isSplashLoaded) {
                AppConfig.interstitialAd.show(MainActivity.this);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkRate();
                }
            }, 1000L);
        }
    }

    /**
     * Exits only on a second press within 2 seconds; on exit, the counter's pending tick is
     * removed so it stops reposting.
     */
    public void onBackPressed() {
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            if (this.isDurationStarted) {
                this.handler.removeCallbacks(this.runnable);
            }
        } else {
            this.doubleBackToExitPressedOnce = true;
            AppConfig.showToast(this.getApplicationContext(), "Please click BACK again to exit");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    MainActivity.this.doubleBackToExitPressedOnce = false;
                }
            }, 2000L);
        }

    }

    public void setConnectedVPN(String uuid) {
    }

    /**
     * VpnStatus may call this off the UI thread, so the work is posted with runOnUiThread. Only
     * two levels are acted on: the connected level always runs connected(), and the not-connected
     * level runs disconnected() only when no attempt is in progress, so not-connected reports
     * during an attempt leave the "Connecting..." screen in place.
     */
    @Override
    public void updateState(final String state, String msg, int resId, final ConnectionStatus level, Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String status = level.name();
                Log.e(AppConfig.vpnStatusTag, " status : " + status);
                switch (level.name()) {
                    case "LEVEL_NOTCONNECTED":
                        if (!isConnecting) {
                            disconnected();
                        }
                        break;
                    case "LEVEL_CONNECTED":
                        connected();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * After a disconnect, looks up the device's current public address and country from a public
     * IP lookup service and stores them under privateIp and privateFlag; on any failure it returns
     * null and Prefs stay as they were.
     */
    private class ipDetector extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... strings) {
            // A thread policy applies only to the thread that sets it, here the background worker.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                URL url = new URL("http://ip-api.com/json/?fields=61439");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                String result = ApiConfig.getRequestResult(connection.getInputStream());
                return new JSONObject(result);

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
            if (jsonObject != null) {
                try {
                    // optString gives an empty string for a field missing from the reply, and that
                    // empty string is what gets stored.
                    Prefs.putString(AppKeys.privateIp, jsonObject.optString("query"));
                    Prefs.putString(AppKeys.privateFlag, jsonObject.optString("countryCode"));

                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Downloads a fresh server list over HTTPS when the current one is used up, then starts the
     * first server from it.
     */
    private class getConfig extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... strings) {
            String result = "";
            // The address, and the header name and value set below, all come from ApiConfig.
            String apiUrl = ApiConfig.getData(ApiConfig.Route.start);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                URL url = new URL(apiUrl);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                // Passing null key and trust managers to init makes this TLS context use the
                // platform defaults.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                connection.setSSLSocketFactory(sc.getSocketFactory());

                connection.setRequestProperty(ApiConfig.getData(ApiConfig.Route.question)
                        , ApiConfig.getData(ApiConfig.Route.answer));
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                // Only a 200 reply is read; any other status, or any exception, leaves the result
                // as the empty string.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    result = ApiConfig.getRequestResult(input);

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                AppModel model = new Gson().fromJson(s, AppModel.class);
                // An empty result (failed request) parses to null and keeps the current list.
                if (model != null) AppConfig.appModel = model;
                // Replaced or kept, the list is tried again from its first item.
                serverIndex = 0;
                startVpn();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
