package com.fenrovia.indoorgps;

/**
 * How AnimatedGifImageView fits its picture.
 */
enum GifScaleType {
	FIT_CENTER
}
