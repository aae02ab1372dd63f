package com.fenrovia.indoorgps;

/**
 * Told by BaseActivity when the user picks the positioning technology (0 = Wi-Fi, 1 = BLE).
 */
interface ActivityCallback {
	void setTechnology(int technology);
}
