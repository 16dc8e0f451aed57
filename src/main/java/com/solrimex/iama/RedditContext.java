/*
 * Gives fragments access to the host's account-bound reddit API client.
 */
package com.solrimex.iama;

import android.accounts.Account;

import com.solrimex.requests.RedditRetrofit;

public interface RedditContext {
	public RedditRetrofit getReddit();

	public void refreshReddit(Account acct);
}
