package com.selvato.equations;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
