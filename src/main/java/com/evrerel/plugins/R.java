package com.evrerel.plugins;

public final class R {
    private R() {
    }
}
