package com.velrira.photolook;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
