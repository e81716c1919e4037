/*
 * Retrofit definition of a single asynchronous GET for this app's package listing.
 */
package com.dorrorio.qafv2.restClient.services;

import com.dorrorio.qafv2.dto.PlayStoreAppDto;

import retrofit.Callback;
import retrofit.http.GET;

public interface PlayStoreService {

  @GET("/com.dorrorio.qafv2")
  public void getAppInfo(Callback<PlayStoreAppDto> retrofit_cb);

}
