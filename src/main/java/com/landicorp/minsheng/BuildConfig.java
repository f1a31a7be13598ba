package com.landicorp.minsheng;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
