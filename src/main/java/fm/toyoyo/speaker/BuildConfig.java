package fm.toyoyo.speaker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
