package com.evrerel.flagship.features.nightmode;

/**
 * The project's {@code R} class that references project resources.
 */
public final class R {

    /**
     * String resources.
     */
    public static final class string {
        public static int app_name = 2131951968;

        private string() {}
    }

    private R() { /* Empty private constructor to avoid instantiations.*/ }
}
