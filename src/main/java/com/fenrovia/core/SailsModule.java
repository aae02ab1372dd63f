package com.fenrovia.core;

/** Marker type of the SAILS module field that BaseActivity keeps. */
public class SailsModule {
}
