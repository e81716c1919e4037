/*
 * Wraps a Retrofit client for the app's server functions and pairs most fetches with a local
 * result cache. Each fetch method sends its body through QafService, and the wrapper callback
 * passes a successful reply first to the caller's retrofit_cb and then to CachedQafService for
 * storage. Right after queueing the request, the method also asks CachedQafService for the stored
 * copy through a separate cache_callback. The join and exit methods only forward to the network.
 * One instance, built on first use, holds both services, so all callers share the same HTTP cache,
 * converter and single request thread.
 */
package com.dorrorio.qafv2.restClient.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrorio.qafv2.dto.ChannelDto;
import com.dorrorio.qafv2.dto.CoordinateDto;
import com.dorrorio.qafv2.dto.GroupDto;
import com.dorrorio.qafv2.dto.InputChannelDto;
import com.dorrorio.qafv2.dto.InputChannelsDto;
import com.dorrorio.qafv2.dto.InputDto;
import com.dorrorio.qafv2.dto.InputGroupsDto;
import com.dorrorio.qafv2.dto.InputInstallationDto;
import com.dorrorio.qafv2.dto.InputPostDto;
import com.dorrorio.qafv2.dto.PostDto;
import com.dorrorio.qafv2.dto.ResultDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.dto.SubchannelDto;
import com.dorrorio.qafv2.restClient.ItemTypeAdapterFactory;
import com.dorrorio.qafv2.restClient.SessionRequestInterceptor;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class HttpRequestService {
  /**
   * Created lazily by getEventService and then reused by every later call.
   */
  private static HttpRequestService mHttpRequestService;
  /**
   * Read once at class load; setting the qaf.functions.url system property before then redirects
   * every request, otherwise the built-in endpoint is used.
   */
  private static final String BASE_URL = System.getProperty("qaf.functions.url", "https://api.parse.com/1/functions");
  private QafService mQafService;
  private CachedQafService mCachedQafService;

  /**
   * Only the first call builds the service, so any Context passed later is ignored and the first
   * caller's Context decides the cache directory.
   */
  public static HttpRequestService getEventService(Context context) {
    if (mHttpRequestService == null)
      mHttpRequestService = new HttpRequestService(context);
    return mHttpRequestService;
  }

  /**
   * Package-private, so other code normally goes through getEventService; it wires Gson, the
   * OkHttp disk cache and the Retrofit adapter, then looks up the CachedQafService.
   */
  HttpRequestService(Context context) {
    Gson gson = new GsonBuilder()
        .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
        .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
          @Override
          public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Dates arrive as milliseconds since the epoch, so 1500 becomes 1.5 seconds after it;
            // a non-numeric or non-primitive value makes getAsLong or getAsJsonPrimitive throw,
            // which fails the whole response parse.
            return new Date(json.getAsJsonPrimitive().getAsLong());
          }
        })
        .create();

    // Cache up to 10 megabytes.
    File cacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");
    // 10 * 1024 * 1024 = 10,485,760 bytes, kept in HttpCache under the app's cache directory.
    Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);

    OkHttpClient okHttpClient = new OkHttpClient();
    okHttpClient.setCache(cache);

    // Full logging writes the headers and bodies of every call. The single-thread executor runs
    // requests one at a time in the order they are queued, and MainThreadExecutor delivers every
    // callback on the Android main thread, so callbacks may touch the UI.
    // SessionRequestInterceptor is applied to each request before it is sent.
    RestAdapter restAdapter = new RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.FULL)
        .setEndpoint(BASE_URL)
        .setConverter(new GsonConverter(gson))
        .setClient(new OkClient(okHttpClient))
        .setExecutors(Executors.newSingleThreadExecutor(), new MainThreadExecutor())
        .setRequestInterceptor(new SessionRequestInterceptor())
        .build();

    mQafService = restAdapter.create(QafService.class);
    // Taken from CachedQafService.getInstance; every cache read and write in the methods below
    // goes through this one object.
    mCachedQafService = CachedQafService.getInstance(context);
  }

  /**
   * The network result reaches retrofit_cb and the stored copy reaches cache_callback, so a caller
   * can receive data twice and must not rely on the order of the two.
   */
  public void getNotifications(InputInstallationDto installation, final Callback<ResultsDto<PostDto>> retrofit_cb,
                               CachedQafService.CacheCallback<ResultsDto<PostDto>> cache_callback) {
    mQafService.getNotifications(installation, new Callback<ResultsDto<PostDto>>() {
      @Override
      public void success(ResultsDto<PostDto> postDtoResultsDto, Response response) {
        // The caller sees the fresh result before it is cached; if retrofit_cb.success throws,
        // cacheNotifications is skipped and the previously cached copy stays.
        retrofit_cb.success(postDtoResultsDto, response);
        mCachedQafService.cacheNotifications(postDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        // Failures are only forwarded; nothing in the cache is cleared or replaced.
        retrofit_cb.failure(error);
      }
    });

    // This runs as soon as the request is queued, not after it finishes, so the cached copy can
    // come back while the network call is still pending.
    mCachedQafService.getCachedNotifications(cache_callback);
  }

  /**
   * Same network-then-cache pattern as getNotifications, using the user_posts endpoint and its own
   * cache methods.
   */
  public void postUser(InputInstallationDto installation, final Callback<ResultsDto<PostDto>> retrofit_cb,
                       CachedQafService.CacheCallback<ResultsDto<PostDto>> cache_callback) {
    mQafService.postUser(installation, new Callback<ResultsDto<PostDto>>() {
      @Override
      public void success(ResultsDto<PostDto> postDtoResultsDto, Response response) {
        retrofit_cb.success(postDtoResultsDto, response);
        mCachedQafService.cachePostUser(postDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedPostUser(cache_callback);
  }

  /**
   * The cache methods take no installation, so one stored copy of user groups is written and read
   * whatever installation is passed.
   */
  public void getUserGroups(InputInstallationDto installation, final Callback<ResultsDto<GroupDto>> retrofit_cb,
                            CachedQafService.CacheCallback<ResultsDto<GroupDto>> cache_callback) {
    mQafService.getUserGroups(installation, new Callback<ResultsDto<GroupDto>>() {
      @Override
      public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
        retrofit_cb.success(groupDtoResultsDto, response);
        mCachedQafService.cacheUserGroups(groupDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedUserGroups(cache_callback);
  }

  public void getDefaultGroups(InputInstallationDto installation, final Callback<ResultsDto<GroupDto>> retrofit_cb,
                               CachedQafService.CacheCallback<ResultsDto<GroupDto>> cache_callback) {
    mQafService.getDefaultGroups(installation, new Callback<ResultsDto<GroupDto>>() {
      @Override
      public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
        retrofit_cb.success(groupDtoResultsDto, response);
        mCachedQafService.cacheDefaultGroups(groupDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedDefaultGroups(cache_callback);
  }

  /**
   * Unlike the installation-based calls, the request DTO goes to both the cache write and the
   * cache read, so CachedQafService gets the input alongside each result.
   */
  public void getGroupsById(final InputGroupsDto inputGroupsDto, final Callback<ResultsDto<GroupDto>> retrofit_cb,
                            CachedQafService.CacheCallback<ResultsDto<GroupDto>> cache_callback) {
    mQafService.getGroupsById(inputGroupsDto, new Callback<ResultsDto<GroupDto>>() {
      @Override
      public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
        retrofit_cb.success(groupDtoResultsDto, response);
        // inputGroupsDto is final so the anonymous callback can still use it after this method has
        // returned.
        mCachedQafService.cacheGroupsById(inputGroupsDto, groupDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedGroupsById(inputGroupsDto, cache_callback);
  }

  /**
   * The InputDto sent to the server is also what the cache write and read receive.
   */
  public void getGroupChannels(final InputDto input, final Callback<ResultsDto<ChannelDto>> retrofit_cb,
                               CachedQafService.CacheCallback<ResultsDto<ChannelDto>> cache_callback) {
    mQafService.getGroupChannels(input, new Callback<ResultsDto<ChannelDto>>() {
      @Override
      public void success(ResultsDto<ChannelDto> channelDtoResultsDto, Response response) {
        retrofit_cb.success(channelDtoResultsDto, response);
        mCachedQafService.cacheGroupChannels(input, channelDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedGroupChannels(input, cache_callback);
  }

  public void getChannelPosts(final InputChannelDto inputChannelDto, final Callback<ResultsDto<PostDto>> retrofit_cb,
                              CachedQafService.CacheCallback<ResultsDto<PostDto>> cache_callback) {
    mQafService.getChannelPosts(inputChannelDto, new Callback<ResultsDto<PostDto>>() {
      @Override
      public void success(ResultsDto<PostDto> postDtoResultsDto, Response response) {
        retrofit_cb.success(postDtoResultsDto, response);
        mCachedQafService.cacheChannelPosts(inputChannelDto, postDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedChannelPosts(inputChannelDto, cache_callback);
  }

  /**
   * Joining has no cached form, so only retrofit_cb is called, with no cache read or write.
   */
  public void joinChannel(final InputChannelDto inputChannelDto, final Callback<Void> retrofit_cb) {
    mQafService.joinChannel(inputChannelDto, new Callback<Void>() {
      @Override
      public void success(Void aVoid, Response response) {
        retrofit_cb.success(aVoid, response);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });
  }

  public void exitChannel(final InputChannelDto inputChannelDto, final Callback<Void> retrofit_cb) {
    mQafService.exitChannel(inputChannelDto, new Callback<Void>() {
      @Override
      public void success(Void aVoid, Response response) {
        retrofit_cb.success(aVoid, response);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });
  }

  /**
   * Batch form of joinChannel taking an InputChannelsDto, with the same plain forwarding and no
   * caching.
   */
  public void joinChannels(final InputChannelsDto inputChannelsDto, final Callback<Void> retrofit_cb) {
    mQafService.joinChannels(inputChannelsDto, new Callback<Void>() {
      @Override
      public void success(Void aVoid, Response response) {
        retrofit_cb.success(aVoid, response);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });
  }

  public void exitChannels(final InputChannelsDto inputChannelsDto, final Callback<Void> retrofit_cb) {
    mQafService.exitChannels(inputChannelsDto, new Callback<Void>() {
      @Override
      public void success(Void aVoid, Response response) {
        retrofit_cb.success(aVoid, response);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });
  }

  /**
   * Neither cacheChannelByLocation nor getCachedChannelByLocation receives the coordinate, so the
   * reply cached for one position is the one returned for any later position.
   */
  public void getChannelByLocation(CoordinateDto coordinate, final Callback<ResultsDto<ChannelDto>> retrofit_cb,
                                   CachedQafService.CacheCallback<ResultsDto<ChannelDto>> cache_callback) {
    mQafService.getChannelByLocation(coordinate, new Callback<ResultsDto<ChannelDto>>() {
      @Override
      public void success(ResultsDto<ChannelDto> channelDtoResultsDto, Response response) {
        retrofit_cb.success(channelDtoResultsDto, response);
        mCachedQafService.cacheChannelByLocation(channelDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedChannelByLocation(cache_callback);
  }

  /**
   * The InputChannelsDto here selects which channels to fetch and is handed to the cache with the
   * result.
   */
  public void getChannels(final InputChannelsDto input, final Callback<ResultsDto<ChannelDto>> retrofit_cb,
                          CachedQafService.CacheCallback<ResultsDto<ChannelDto>> cache_callback) {
    mQafService.getChannels(input, new Callback<ResultsDto<ChannelDto>>() {
      @Override
      public void success(ResultsDto<ChannelDto> channelDtoResultsDto, Response response) {
        retrofit_cb.success(channelDtoResultsDto, response);
        mCachedQafService.cacheChannels(input, channelDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedChannels(input, cache_callback);
  }

  /**
   * Returns a single ResultDto rather than a ResultsDto list; the InputPostDto goes to both the
   * cache write and the cache read.
   */
  public void getPostById(final InputPostDto input, final Callback<ResultDto<PostDto>> retrofit_cb,
                          CachedQafService.CacheCallback<ResultDto<PostDto>> cache_callback) {
    mQafService.getPostById(input, new Callback<ResultDto<PostDto>>() {
      @Override
      public void success(ResultDto<PostDto> postDtoResultDto, Response response) {
        retrofit_cb.success(postDtoResultDto, response);
        mCachedQafService.cachePostById(input, postDtoResultDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedPostById(input, cache_callback);
  }

  /**
   * Last of the cached pairs: subchannels are stored and read back with the same InputChannelDto
   * that is sent to the server.
   */
  public void getSubChannels(final InputChannelDto inputChannelDto, final Callback<ResultsDto<SubchannelDto>> retrofit_cb,
                             CachedQafService.CacheCallback<ResultsDto<SubchannelDto>> cache_callback) {
    mQafService.getSubChannels(inputChannelDto, new Callback<ResultsDto<SubchannelDto>>() {
      @Override
      public void success(ResultsDto<SubchannelDto> subchannelDtoResultsDto, Response response) {
        retrofit_cb.success(subchannelDtoResultsDto, response);
        mCachedQafService.cacheSubChannels(inputChannelDto, subchannelDtoResultsDto);
      }

      @Override
      public void failure(RetrofitError error) {
        retrofit_cb.failure(error);
      }
    });

    mCachedQafService.getCachedSubChannels(inputChannelDto, cache_callback);
  }
}
