package com.telmevia.sdk.ecg;

public final class R {
    private R() {}
}
