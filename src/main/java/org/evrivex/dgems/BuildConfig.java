package org.evrivex.dgems;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
