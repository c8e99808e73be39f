package com.miveza;

/**
 * Robolectric creates this instead of MainApplication: under Robolectric SoLoader.init fails
 * (no native library dir), so onCreate leaves React Native's native loader out.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
    }
}
