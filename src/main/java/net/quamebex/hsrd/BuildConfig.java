package net.quamebex.hsrd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
