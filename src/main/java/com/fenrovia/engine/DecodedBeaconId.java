/*
 * Splits a hex minor: for 1A64 the minor becomes 1A and the battery 100 (0x64). A low byte above
 * 100 is capped at 100, and a non-hex minor throws NumberFormatException.
 */
package com.fenrovia.engine;

/**
 * The vendor reading of an iBeacon id that packs the battery into the minor: its high byte is
 * the minor proper and its low byte the battery percent.
 */
public class DecodedBeaconId {
    public final String major;
    public final String minor;
    public final int battery;

    public DecodedBeaconId(IBeaconId id) {
        int raw = Integer.parseInt(id.minor, 16);
        major = id.major;
        minor = String.format("%02X", raw >> 8);
        battery = Math.min(raw & 0xFF, 100);
    }
}
