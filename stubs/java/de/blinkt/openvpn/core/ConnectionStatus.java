/*
 * Stand-in for the OpenVPN for Android library's ConnectionStatus: the levels this app acts on.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
