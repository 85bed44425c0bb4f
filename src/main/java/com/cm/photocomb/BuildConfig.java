package com.cm.photocomb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
