package com.talretra.game;

public final class R {
    private R() {}
}
