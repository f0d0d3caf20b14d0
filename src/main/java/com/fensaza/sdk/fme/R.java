package com.fensaza.sdk.fme;

public final class R {

    private R() {
    }
}
