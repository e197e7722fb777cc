package com.telnelin.iabmodule;

/**
 * The outcome of a billing call: the service's response code (0 is OK) and a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        this.mResponse = response;
        this.mMessage = message;
    }

    public int getResponse() {
        return this.mResponse;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public boolean isSuccess() {
        return this.mResponse == IabHelper.RESPONSE_OK;
    }
}
