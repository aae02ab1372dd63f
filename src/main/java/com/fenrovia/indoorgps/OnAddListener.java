/*
 * Callback that the selector dialog calls from confirmAdd before it dismisses.
 */
package com.fenrovia.indoorgps;

interface OnAddListener {
	abstract void onAdd();
}
