package org.drarivel.xnews_es;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
