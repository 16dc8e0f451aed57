/*
 * Binds the generic Retrofit loader result to a list of upcoming AMAs.
 */
package com.solrimex.iama.upcoming;

import com.solrimex.iama.util.RetrofitLoaderResult;
import com.solrimex.requests.models.UpcomingAMA;

import java.util.List;

public class UpcomingLoaderResult extends RetrofitLoaderResult<List<UpcomingAMA>> { }
