package com.renmefen.wyd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
