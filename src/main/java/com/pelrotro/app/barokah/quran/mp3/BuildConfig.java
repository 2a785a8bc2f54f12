package com.pelrotro.app.barokah.quran.mp3;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
