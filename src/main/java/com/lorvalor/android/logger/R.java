package com.lorvalor.android.logger;

public final class R {
    private R() {}
}
