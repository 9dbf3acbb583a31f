package com.galvevia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
