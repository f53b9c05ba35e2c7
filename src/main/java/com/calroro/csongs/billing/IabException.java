package com.calroro.csongs.billing;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException
 * has an associated IabResult (an error). To get the error that caused this
 * exception, use getResult().
 */
public class IabException extends Exception {
	IabResult mResult;

	/**
	 * Passes a null cause.
	 */
	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	/**
	 * The message comes from r.getMessage(), so r must not be null. getResult() later returns this
	 * same r.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	@SuppressWarnings("unused")
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB result (error) that this exception signals. */
	public IabResult getResult() { return mResult; }
}
