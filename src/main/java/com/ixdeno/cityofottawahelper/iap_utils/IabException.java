package com.ixdeno.cityofottawahelper.iap_utils;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An {@link Exception} that holds the result of the request that caused its
 * creation.
 *
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * Every constructor chains here, so the exception message always comes from the result and
     * mResult is always set.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IabResult (and status code) that this exception holds.
     * @return IabResult (and status code) that this exception holds.
     */
    public IabResult getResult() {
        return mResult;
    }
}
