/*
 * Stand-in for the OpenVPN for Android library's OpenVPNService. It builds no tunnel (no native
 * openvpn, no TUN device here): it opens a TCP connection to the profile's remote, reports
 * LEVEL_CONNECTED while it holds it and LEVEL_NOTCONNECTED when it fails or is stopped.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    private static final int CONNECT_TIMEOUT = 5000;
    private Socket connection;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            disconnect();
            return true;
        }

        @Override
        public void userPause(boolean shouldBePaused) {
            // False is ignored here; the library's service resumes the paused connection.
            if (shouldBePaused) disconnect();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if ("de.blinkt.openvpn.START_SERVICE".equals(intent.getAction())) return binder;
        return super.onBind(intent);
    }

    /** Each start drops the current connection and connects with the kept profile. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = ProfileManager.getTemporaryProfile();
        final Socket attempt = new Socket();
        synchronized (this) {
            close();
            connection = attempt;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mProto is not used: even for the default udp this is a TCP connect, where
                    // the library runs OpenVPN over the named protocol.
                    attempt.connect(new InetSocketAddress(profile.mServerName, profile.mServerPort), CONNECT_TIMEOUT);
                    synchronized (OpenVPNService.this) {
                        if (!attempt.isClosed()) VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
                    }
                } catch (IOException | RuntimeException e) {
                    VpnStatus.updateStateString("NOPROCESS", String.valueOf(e.getMessage()), ConnectionStatus.LEVEL_NOTCONNECTED);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    private synchronized void disconnect() {
        close();
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private void close() {
        try {
            if (connection != null) connection.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }
}
