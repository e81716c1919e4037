/*
 * Retrofit interceptor that adds the Parse application id and REST API key headers to each request
 * it handles.
 */
package com.dorrorio.qafv2.restClient;

import retrofit.RequestInterceptor;

public class SessionRequestInterceptor implements RequestInterceptor {

    // Parse Http Request Header
    @Override
    public void intercept(RequestFacade request) {

        // add headers
        request.addHeader("X-Parse-Application-Id",
                "YOUR_PARSE_APPLICATION_ID");


        request.addHeader("X-Parse-REST-API-Key",
                 "YOUR_PARSE_REST_API_KEY");


    }
}
