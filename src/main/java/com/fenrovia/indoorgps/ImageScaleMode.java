/*
 * Lists three image scaling choices; the constants carry no behaviour of their own.
 */
package com.fenrovia.indoorgps;

public enum ImageScaleMode
{
	FIT_CENTER,
	STREACH_TO_FIT,
	AS_IS
}
