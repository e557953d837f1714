package com.alretix.msdk.wrapper.air.androidlib;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
