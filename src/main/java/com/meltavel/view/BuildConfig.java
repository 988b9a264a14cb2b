package com.meltavel.view;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
