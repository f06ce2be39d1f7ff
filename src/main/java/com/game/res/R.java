package com.game.res;

/**
 * Stub for Android Studio to statically check package name.
 * Do not modify. Do not import in the code.
 * This class is discarded during build process.
 */
public final class R {
  private R() {}
  
  public static final class color {
    private color() {}
    public static final int colorAccent = 0x7f05002f;
    public static final int colorPrimary = 0x7f050030;
    public static final int colorPrimaryDark = 0x7f050031;
    public static final int green = 0x7f050052;
    public static final int red = 0x7f05008d;
    public static final int white = 0x7f0500a9;
  }
  
  public static final class xml {
    private xml() {}
    public static final int network_security_config = 0x7f120001;
    public static final int provider_paths = 0x7f120002;
  }
  
  public static final class drawable {
    private drawable() {}
    public static final int icon_notification = 0x7f07008f;
  }
}
