/*
 * Stand-in for the OpenVPN for Android library's VPNLaunchHelper: starts OpenVPNService for the
 * profile kept by ProfileManager.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        // Profile unused; the library's intent carries it.
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
