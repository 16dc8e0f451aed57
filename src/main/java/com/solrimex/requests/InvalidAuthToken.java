package com.solrimex.requests;

import retrofit.RetrofitError;

/**
 * Signals that the auth token used for a request is no longer valid.
 */
public class InvalidAuthToken extends Throwable {
    private RetrofitError mCause;
    public InvalidAuthToken(RetrofitError retrofitError) {
        super(retrofitError);
        this.mCause = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return mCause;
    }
}
