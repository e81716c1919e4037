/*
 * Retrofit interceptor that adds the Parse application id and REST API key headers to every
 * request it sees.
 */
package com.dorrorio.two.restClient;

import retrofit.RequestInterceptor;

public class SessionRequestInterceptor implements RequestInterceptor {

	@Override
	public void intercept(RequestFacade request) {
        request.addHeader("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        request.addHeader("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY");
	}
}
