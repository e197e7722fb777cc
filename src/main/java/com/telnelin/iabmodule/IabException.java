/*
 * Exception carrying an IabResult; every constructor chains to the one taking a result and a
 * cause, which uses the result's message.
 */
package com.telnelin.iabmodule;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult iabResult) {
        this(iabResult, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * A null iabResult throws NullPointerException at getMessage.
     */
    public IabException(IabResult iabResult, Exception cause) {
        super(iabResult.getMessage(), cause);
        this.mResult = iabResult;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return this.mResult;
    }
}
