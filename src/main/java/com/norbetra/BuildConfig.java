package com.norbetra;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
