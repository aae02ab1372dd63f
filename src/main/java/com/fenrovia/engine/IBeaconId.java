/*
 * Immutable holder of the iBeacon fields of one BLE advertisement. Every field is final and set
 * only by the constructor, so the instance that MapTarget.copy passes along cannot change under
 * either target.
 */
package com.fenrovia.engine;

/**
 * The iBeacon part of a BLE advertisement: the 9-byte prefix, the 16-byte proximity UUID,
 * major and minor as hex text, and the signed measured power at 1 m.
 */
public class IBeaconId {
    public final String prefix;
    public final String proximityUuid;
    public final String major;
    public final String minor;
    public final int txPower;

    public IBeaconId(String prefix, String proximityUuid, String major, String minor, int txPower) {
        this.prefix = prefix;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
    }
}
