/*
 * Stand-in for the Google Play in-app billing helper class IabResult (package com.lorvolia.pro.billing),
 * which is not in this tree and not served by Maven Central. Written for this project from its
 * callers (IabUtil); it is not the vendor's code.
 */
package com.lorvolia.pro.billing;

/** The outcome of a billing operation: a response code and a message. */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// Keeps the message as given; the sample IabResult appends a description of the response.
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
