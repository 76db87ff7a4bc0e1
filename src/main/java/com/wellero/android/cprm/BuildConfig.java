package com.wellero.android.cprm;

/**
 * Build settings of the app (written by hand; the build does not generate it).
 */
public final class BuildConfig {
    public static final boolean ENABLE_ALWAYS_LOGIN = false;
    public static final boolean ENABLE_ACCESS_BLOCKING = true;
    public static final boolean ENABLE_SAVE_PASSWORD = true;
    public static final boolean ALLOW_SELF_CERTIFICATE = false;
    /** A finished page url containing one of these means the web app logged out. */
    public static final String[] LOGOUT_URLS = {"http://sso.example/logout", "http://portal-one.example/logout"};
    /** A finished page url containing one of these and "goto" means the web app logged out. */
    public static final String[] XXO_DOMAINS = {"http://sso.example"};
    /**
     * AES-128 key (hex) of the config bundles; build/EncryptBundles.java reads it from this line
     * to encrypt src/main/bundles, and the app builds its Decrypt from it.
     */
    public static final String BUNDLE_KEY = "cf3675f2c5e1413f24b3c3eb04e3b13e";
}
