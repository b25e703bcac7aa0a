package ba.rs.unssa.etf.cartapplication;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
