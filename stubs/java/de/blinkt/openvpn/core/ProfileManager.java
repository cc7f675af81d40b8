/*
 * Stand-in for the OpenVPN for Android library's ProfileManager: keeps the profile that
 * OpenVPNService connects with.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static VpnProfile temporaryProfile;

    public static void setTemporaryProfile(Context context, VpnProfile profile) {
        temporaryProfile = profile;
    }

    static VpnProfile getTemporaryProfile() {
        return temporaryProfile;
    }

    /** Forgets the connected profile: a start without a new profile then has nothing to connect. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
        // The library clears only the saved last-connected profile, not this one.
        temporaryProfile = null;
    }
}
