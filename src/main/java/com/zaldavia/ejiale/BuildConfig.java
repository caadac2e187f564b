package com.zaldavia.ejiale;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
