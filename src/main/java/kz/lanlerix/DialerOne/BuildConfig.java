package kz.lanlerix.DialerOne;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
