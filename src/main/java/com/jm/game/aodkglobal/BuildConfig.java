package com.jm.game.aodkglobal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
