package com.dorderia.haotu;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
