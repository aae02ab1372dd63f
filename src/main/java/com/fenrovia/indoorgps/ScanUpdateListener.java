/*
 * Callback interface with one no-argument, no-result method, onScanUpdated.
 */
package com.fenrovia.indoorgps;

abstract interface ScanUpdateListener
{
    public abstract void onScanUpdated();
}
