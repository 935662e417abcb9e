package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit (not served by the registry). The crash
 * reporting service itself is not rebuilt: this kit only exists so that Fabric.with can take it.
 */
public class Crashlytics {
}
