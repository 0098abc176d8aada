package com.lanvavik.theme;

/**
 * Thrown when a theme bundle can't be loaded or read.
 */
public class ThemeException extends Exception {
    public ThemeException() {
    }

    public ThemeException(String message) {
        super(message);
    }

    public ThemeException(Exception cause) {
        super(cause);
    }
}
