package com.alretix.android.iap.util;

/*
	IapResult: The outcome of a billing operation, a response code and a message.
*/
public class IapResult {
	int mResponse;
	String mMessage;

	public IapResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IapHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IapResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
