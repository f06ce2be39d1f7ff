package com.game.res;

/**
 * This stub is generated to fool IDEs to provide valid autocomplete.
 * Do not modify manually. Do not import in the code.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.game.res";
    public static final String BUILD_TYPE = "debug";
}
