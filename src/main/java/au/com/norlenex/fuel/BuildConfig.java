package au.com.norlenex.fuel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
