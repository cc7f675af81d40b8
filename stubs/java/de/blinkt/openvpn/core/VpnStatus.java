/*
 * Stand-in for the OpenVPN for Android library's VpnStatus: keeps the connection level and tells
 * the state listeners of each change. The log cache calls do nothing.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /** A new listener is told the current state at once. */
    public static synchronized void addStateListener(StateListener listener) {
        // Duplicates are kept and told twice; the library adds a listener once.
        listeners.add(listener);
        listener.updateState(lastState, "", 0, lastLevel, null);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    /** The service reports a new state; every listener is told. */
    public static synchronized void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastLevel = level;
        for (StateListener listener : listeners) {
            // Always 0 for the resource id; the library passes a localized state string.
            listener.updateState(state, message, 0, level, null);
        }
    }

    public static void initLogCache(File cacheDir) {
    }

    public static void flushLog() {
    }
}
