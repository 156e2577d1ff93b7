package com.veltetia.apptrash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
