package com.parse;

/**
 * Stand-in for the Parse SDK's ParseException: a code and a message.
 */
public class ParseException extends Exception {
    private final int mCode;

    public ParseException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
