/*
 * Stand-in for the OpenVPN for Android library's ConfigParser: reads the remote, port and proto
 * options of OpenVPN config text into a VpnProfile and ignores the other options.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private String remote;
    private String port;
    private String proto;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            // Splitting on plain whitespace keeps quotes inside the words; the library's parser
            // takes quoted arguments apart as OpenVPN does.
            String[] words = line.split("\\s+");
            String option = words[0].startsWith("--") ? words[0].substring(2) : words[0];
            // Later remote lines are ignored; the library keeps each as a further connection.
            if (option.equals("remote") && remote == null) {
                if (words.length < 2) throw new ConfigParseError("remote needs a host");
                remote = words[1];
                if (words.length > 2) port = words[2];
                if (words.length > 3) proto = words[3];
            } else if (option.equals("port") && words.length > 1 && port == null) {
                port = words[1];
            } else if (option.equals("proto") && words.length > 1 && proto == null) {
                proto = words[1];
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        if (remote == null) throw new ConfigParseError("No remote in the config");
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote;
        if (port != null) {
            try {
                profile.mServerPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                throw new ConfigParseError("Bad port: " + port);
            }
            if (profile.mServerPort < 1 || profile.mServerPort > 65535) throw new ConfigParseError("Bad port: " + port);
        }
        if (proto != null) profile.mProto = proto;
        return profile;
    }
}
