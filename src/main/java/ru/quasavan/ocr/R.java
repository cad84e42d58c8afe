package ru.quasavan.ocr;

public final class R {
    private R() {}

}
