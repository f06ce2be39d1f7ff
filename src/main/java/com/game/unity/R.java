package com.game.unity;

/**
 * Stub for Android Studio to statically check package name.
 * Do not modify. Do not import in the code.
 * This class is discarded during build process.
 */
public final class R {
  private R() {}
  
}
