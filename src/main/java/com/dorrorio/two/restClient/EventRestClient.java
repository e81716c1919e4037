/*
 * Static access point for the two HTTP request services: each getter calls that service class's
 * own factory with the given context and keeps the returned object in a static field.
 */
package com.dorrorio.two.restClient;

import android.content.Context;

import com.dorrorio.two.restClient.services.HttpRequestService;
import com.dorrorio.two.restClient.services.HttpRequestServiceTwo;

public class EventRestClient {

	private static HttpRequestService mService;
	private static HttpRequestServiceTwo mServiceTwo;

	public static HttpRequestService getEventService(Context context){

		mService = HttpRequestService.getEventService(context);
		return mService;
	}

	public static HttpRequestServiceTwo getEventServiceTwo(Context context){

		mServiceTwo = HttpRequestServiceTwo.getEventService(context);
		return mServiceTwo;
	}
	
}
