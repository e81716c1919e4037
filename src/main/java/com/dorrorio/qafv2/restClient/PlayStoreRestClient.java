/*
 * Hands out the PlayStoreRequestService built for the given context by
 * PlayStoreRequestService.getPlayStoreRequestService.
 */
package com.dorrorio.qafv2.restClient;

import android.content.Context;

import com.dorrorio.qafv2.restClient.services.PlayStoreRequestService;

public class PlayStoreRestClient {

    private static final String BASE_URL = "http://api.playstoreapi.com/v1.1/apps";

    private static PlayStoreRequestService mService;

    public static PlayStoreRequestService getPlayStoreRequestService(Context context) {
        // Reassigns the static field on every call.
        mService = PlayStoreRequestService.getPlayStoreRequestService(context);
        return mService;
    }
}
