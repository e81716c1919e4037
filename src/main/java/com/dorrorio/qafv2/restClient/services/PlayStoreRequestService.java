/*
 * Fetches this app's own store listing from a public app-info API through Retrofit. A single
 * instance, created lazily, builds Gson with the same epoch-millisecond Date handling, an OkHttp
 * disk cache, and an adapter that runs requests on one background thread and delivers callbacks on
 * the main thread. Unlike HttpRequestService, it adds no request interceptor and no local result
 * cache.
 */
package com.dorrorio.qafv2.restClient.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrorio.qafv2.dto.PlayStoreAppDto;
import com.dorrorio.qafv2.restClient.ItemTypeAdapterFactory;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class PlayStoreRequestService {
  private static PlayStoreRequestService mPlayStoreRequestService;
  /**
   * Fixed endpoint with no system-property override; PlayStoreService's path is appended to it.
   */
  private static final String BASE_URL = "http://api.playstoreapi.com/v1.1/apps";
  private PlayStoreService mPlayStoreService;

  /**
   * The first call creates the instance; any Context passed later is ignored.
   */
  public static PlayStoreRequestService getPlayStoreRequestService(Context context) {
    if (mPlayStoreRequestService == null)
      mPlayStoreRequestService = new PlayStoreRequestService(context);
    return mPlayStoreRequestService;
  }

  PlayStoreRequestService(Context context) {
    Gson gson = new GsonBuilder()
        .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
        .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
          @Override
          public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new Date(json.getAsJsonPrimitive().getAsLong());
          }
        })
        .create();

    // Cache up to 10 megabytes.
    File cacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");
    // Uses the same HttpCache directory name and 10,485,760-byte limit as HttpRequestService.
    Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);

    OkHttpClient okHttpClient = new OkHttpClient();
    okHttpClient.setCache(cache);

    RestAdapter restAdapter = new RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.FULL)
        .setEndpoint(BASE_URL)
        .setClient(new OkClient(okHttpClient))
        .setConverter(new GsonConverter(gson))
        .setExecutors(Executors.newSingleThreadExecutor(), new MainThreadExecutor())
        .build();

    mPlayStoreService = restAdapter.create(PlayStoreService.class);

  }

  /**
   * Passes the caller's callback straight to Retrofit, so success and failure arrive unchanged on
   * the main thread.
   */
  public void getAppInfo(final Callback<PlayStoreAppDto> retrofit_cb) {
    mPlayStoreService.getAppInfo(retrofit_cb);
  }
}
