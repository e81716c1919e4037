/*
 * Hands out the HttpRequestService that HttpRequestService.getEventService builds for the given
 * context.
 */
package com.dorrorio.qafv2.restClient;

import android.content.Context;

import com.dorrorio.qafv2.restClient.services.HttpRequestService;

public class EventRestClient {

    private static final String BASE_URL = "https://api.parse.com/1/functions";

    private static HttpRequestService mService;

    public static HttpRequestService getEventService(Context context) {
        // The static field is overwritten on every call.
        mService = HttpRequestService.getEventService(context);
        return mService;
    }
}
