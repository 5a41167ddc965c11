/*
 * Builds the request URLs for image lists and category info by appending a RequestParams query
 * string, which always includes client version and channel, to one of two fixed base URLs.
 */
package com.dorderia.haotu.http;

import android.content.Context;

import com.dorderia.haotu.http.CustomStringRequest.RequestParams;

public class UrlManager {
	private static final String ALL_IMG_URL ="http://img-service.example/api2/images";
	private static final String CAT_URL ="http://img-service.example/api/sysinfo";
	
	public static String getRefreshDataUrl(Context context, int catId) {
		String url = ALL_IMG_URL;
		RequestParams requestParams = RequestParams.create(context);
		requestParams.add("area", "1-max");
		// A catId of 0 or below leaves out catid, so no category filter is sent. For example,
		// catId 5 adds catid=5.
		if(catId > 0) {
			requestParams.add("catid", catId);
		}
		url += requestParams.toString();
		return url;
	}
	
	public static String getLoadMoreUrl(Context context, int catId, long minIdInDb, long count) {
		String url = ALL_IMG_URL;
		// The range ends just below minIdInDb. Example: minIdInDb 100 and count 20 give
		// area "80-99", which is 20 ids.
		long startId = minIdInDb-count;
		long endId = minIdInDb-1;
		
		RequestParams requestParams = RequestParams.create(context);
		// The range is written as start-end with no padding, and the same catid rule as
		// getRefreshDataUrl applies.
		requestParams.add("area", ""+startId+"-" + endId);
		if(catId > 0) {
			requestParams.add("catid", catId);
		}
		url += requestParams.toString();
		return url;
	}
	
	public static String getCatInfoUrl(Context context, int catVer) {
		String url = CAT_URL;
		RequestParams requestParams = RequestParams.create(context);
		// catVer is sent as ccv. For example, catVer 3 adds ccv=3 alongside the client pairs, in
		// HashMap order.
		requestParams.add("ccv", catVer);
		url += requestParams.toString();
		return url;
	}
}
