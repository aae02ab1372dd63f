/*
 * Callbacks that the beacon view dialog's move, delete and replace buttons invoke.
 */
package com.fenrovia.indoorgps;

interface BeaconActionListener {
	abstract void onMove();
	abstract void onDelete();
	abstract void onReplace();
}
