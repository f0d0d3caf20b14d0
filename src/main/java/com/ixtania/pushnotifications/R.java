package com.ixtania.pushnotifications;

public final class R {

    private R() {

    }
}
