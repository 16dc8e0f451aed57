package com.solrimex.iama.util;

import retrofit.RetrofitError;

/**
 * It makes Retrofit play nice with Loader
 * @param <T> The type of result expected from a Loader
 */
public class RetrofitLoaderResult<T> {
    private T mResult;
    private RetrofitError mError;

    /**
     * Get the result
     * @return The result of the retrofit request
     */
    public T getResult() {
        return mResult;
    }

    /**
     * Stores the result of the Retrofit request
     * This might be null if the request encountered an error
     * @param result The result for RetrofitRequestResult
     */
    public void setResult(T result) {
        this.mResult = result;
    }

    /**
     * Get the error if any message occurred
     * @return The error if any
     */
    public RetrofitError getError() {
        return mError;
    }

    /**
     * Stored for Retrofit error
     * This might be null if the request succeeded.
     * @param mError If the request encountered an error
     */
    public void setError(RetrofitError mError) {
        this.mError = mError;
    }
}
