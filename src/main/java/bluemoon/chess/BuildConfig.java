package bluemoon.chess;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
