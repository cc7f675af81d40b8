/*
 * Stand-in for the OpenVPN for Android library's VpnProfile (no registry serves the library): the
 * profile that ConfigParser reads, with only the members this app uses.
 */
package de.blinkt.openvpn;

import android.content.Context;

public class VpnProfile {
    public String mName;
    public String mProfileCreator;
    public String mUsername;
    public String mPassword;
    public boolean mPersistTun;

    /** The remote that the config names: host, port and protocol. */
    public String mServerName;
    public int mServerPort = 1194;
    public String mProto = "udp";

    /** R.string.no_error_found when there is a remote to connect to, else what is missing. */
    public int checkProfile(Context context) {
        // The library's check also covers keys, certificates and authentication settings.
        return mServerName == null ? R.string.no_remote_defined : R.string.no_error_found;
    }
}
