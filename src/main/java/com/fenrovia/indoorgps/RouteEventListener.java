package com.fenrovia.indoorgps;

import java.util.List;

/**
 * Route lifecycle callbacks: onStart, onResult with the route list, and onClear.
 */
interface RouteEventListener {
	public void onStart();
	public void onResult(List route);
	public void onClear();
}
