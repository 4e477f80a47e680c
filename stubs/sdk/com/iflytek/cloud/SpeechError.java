package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's error: a code and a description, handed to
 * {@link SynthesizerListener#onCompleted} when a text cannot be spoken.
 */
public class SpeechError extends Exception {

    /** The local engine's voice resource is missing or unreadable. */
    public static final int ERROR_INVALID_RESOURCE = 11210;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getMessage() + " (错误码:" + errorCode + ")";
    }
}
