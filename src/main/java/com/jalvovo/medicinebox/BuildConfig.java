package com.jalvovo.medicinebox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
