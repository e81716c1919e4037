/*
 * Wraps a Retrofit REST client for remote function calls and pairs most read calls with a local
 * cache kept by CachedQafService. The constructor builds a Gson converter, an OkHttp client with
 * an on-disk HTTP cache and a Retrofit adapter, then creates the QafService proxy. One shared
 * instance is reached through getEventService. Each read method starts the network request
 * asynchronously and then asks the cache for stored data, so a caller can receive both a cache
 * callback and a network callback. A successful network result is forwarded first and then written
 * to the cache, while failures are only forwarded; join and exit calls skip the cache entirely.
 */
package com.dorrorio.two.restClient.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.dto.CoordinateDto;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.InputChannelDto;
import com.dorrorio.two.dto.InputChannelsDto;
import com.dorrorio.two.dto.InputGroupDto;
import com.dorrorio.two.dto.InputGroupsDto;
import com.dorrorio.two.dto.InputInstallationDto;
import com.dorrorio.two.dto.InputPostDto;
import com.dorrorio.two.dto.PostDto;
import com.dorrorio.two.dto.ResultDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.dto.SubchannelDto;
import com.dorrorio.two.restClient.ItemTypeAdapterFactory;
import com.dorrorio.two.restClient.SessionRequestInterceptor;
import com.dorrorio.two.restClient.services.CachedQafService.CacheCallback;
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

/**
 * Callers normally get the instance from getEventService, but the constructor is package-private,
 * so code in this package can still build separate instances with their own adapter.
 */
public class HttpRequestService {

    /**
     * Read once, when the class is initialized, from the system property qaf.functions.url, with a
     * built-in default; setting the property after the class has loaded has no effect.
     */
    private static final String BASE_URL = System.getProperty("qaf.functions.url", "https://api.parse.com/1/functions");

    /**
     * Retrofit-generated implementation of QafService; its calls run on the single HTTP executor
     * and report back on the main thread.
     */
    private QafService mQafService;

    /**
     * Shared cache service: read methods query it, and network successes write to it.
     */
    private CachedQafService mCachedQafService;

    /**
     * Lazily created shared instance returned by getEventService.
     */
    private static HttpRequestService mHttpRequestService;


    /**
     * Builds the instance on the first call, so the context passed then is the one used for the
     * cache directory and the cache service; contexts passed on later calls are ignored.
     */
    public static HttpRequestService getEventService(Context context) {
        if (mHttpRequestService == null) {
            mHttpRequestService = new HttpRequestService(context);
        }
        return mHttpRequestService;
    }

    /**
     * Everything is built once per instance, so all requests made through it share one OkHttp
     * client, one disk cache and one executor thread.
     */
    HttpRequestService(Context context) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .registerTypeAdapter(Date.class,
                        new JsonDeserializer<Date>() {
                            @Override
                            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                // Dates arrive as JSON numbers of milliseconds since the epoch, so
                                // 1000 becomes one second after it. A non-primitive value makes
                                // getAsJsonPrimitive throw, and a non-numeric string fails in
                                // getAsLong, so such payloads fail to parse.
                                return new Date(json.getAsJsonPrimitive().getAsLong());
                            }
                        })
                .create();

        // HTTP responses go into an HttpCache subfolder of the app's cache directory, which
        // Android may clear when storage runs low.
        File cacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");
        // The size limit is 10 * 1024 * 1024 = 10,485,760 bytes, beyond which OkHttp evicts older
        // entries. This HTTP cache is separate from CachedQafService and stores only responses
        // that HTTP caching rules allow.
        Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setCache(cache);

        // FULL logging writes the headers and bodies of each request and response to the log. The
        // single-thread executor runs HTTP calls one at a time in submission order,
        // MainThreadExecutor delivers every callback on the Android main thread, and the
        // interceptor is applied to each outgoing request.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(BASE_URL)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .setExecutors(Executors.newSingleThreadExecutor(), new MainThreadExecutor())
                .setRequestInterceptor(new SessionRequestInterceptor())
                .build();

        // Retrofit builds the implementation from the interface's annotations; each call below
        // passes a callback, so it returns before any network work finishes.
        mQafService = restAdapter.create(QafService.class);

        mCachedQafService = CachedQafService.getInstance(context);

    }


    /**
     * The network request and the cache read are both started before this method returns, and
     * neither waits for the other, so the caller must handle both callbacks arriving in either
     * order. No installation is passed to the cache read or write, so neither can be keyed by it.
     */
    public void getNotifications(final InputInstallationDto installation,
                                 final Callback<ResultsDto<PostDto>> retrofit_cb,
                                 final CacheCallback<ResultsDto<PostDto>> cache_callback) {

        mQafService.getNotifications(installation, new Callback<ResultsDto<PostDto>>() {
            @Override
            public void success(ResultsDto<PostDto> postDtoResultsDto, Response response) {
                // The caller is notified before the result is cached, so if retrofit_cb.success
                // throws, the cache write on the next line does not run.
                retrofit_cb.success(postDtoResultsDto, response);
                mCachedQafService.cacheNotifications(postDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                // Nothing is written on failure, so whatever the cache held before stays in place.
                retrofit_cb.failure(error);
            }
        });

        // Runs right after the request is queued, not after it completes.
        mCachedQafService.getCachedNotifications(cache_callback);
    }

    /**
     * Same flow as getNotifications, but against the postUser endpoint with its own cache methods;
     * the response is a list of posts that is cached and read back like a query.
     */
    public void postUser(final InputInstallationDto installation,
                         final Callback<ResultsDto<PostDto>> retrofit_cb,
                         final CacheCallback<ResultsDto<PostDto>> cache_callback) {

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

        // The cached value is requested whether or not this post succeeds, so the caller can see
        // the result of an earlier successful call while this one is still in flight.
        mCachedQafService.getCachedPostUser(cache_callback);
    }

    /**
     * The network result is stored through cacheUserGroups; as with notifications, neither cache
     * call receives the installation.
     */
    public void getUserGroups(final InputInstallationDto installation,
                              final Callback<ResultsDto<GroupDto>> retrofit_cb,
                              final CacheCallback<ResultsDto<GroupDto>> cache_callback) {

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

    /**
     * Same flow as getUserGroups, but default groups go through separate cache methods.
     */
    public void getDefaultGroups(final InputInstallationDto installation,
                                 final Callback<ResultsDto<GroupDto>> retrofit_cb,
                                 final CacheCallback<ResultsDto<GroupDto>> cache_callback) {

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
     * Same flow for posts from the getADPosts endpoint; the cache calls again receive only the
     * result or the callback.
     */
    public void getADPosts(final InputInstallationDto installation,
                           final Callback<ResultsDto<PostDto>> retrofit_cb,
                           final CacheCallback<ResultsDto<PostDto>> cache_callback) {

        mQafService.getADPosts(installation, new Callback<ResultsDto<PostDto>>() {
            @Override
            public void success(ResultsDto<PostDto> postDtoResultDto, Response response) {
                retrofit_cb.success(postDtoResultDto, response);
                mCachedQafService.cacheADPosts(postDtoResultDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        });

        mCachedQafService.getCachedADPosts(cache_callback);
    }

    /**
     * Keyed variant: the same inputGroupsDto reaches both the cache write and the cache read. The
     * reference is captured by the callback and used only after the response arrives, so mutating
     * it in the meantime changes the key used for the write.
     */
    public void getGroupsById(final InputGroupsDto inputGroupsDto,
                              final Callback<ResultsDto<GroupDto>> retrofit_cb,
                              final CacheCallback<ResultsDto<GroupDto>> cache_callback) {

        mQafService.getGroupsById(inputGroupsDto, new Callback<ResultsDto<GroupDto>>() {
            @Override
            public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
                retrofit_cb.success(groupDtoResultsDto, response);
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
     * Channels of one group; the input object keys both the cache write and the cache read.
     */
    public void getGroupChannels(final InputGroupDto input,
                                 final Callback<ResultsDto<ChannelDto>> retrofit_cb,
                                 final CacheCallback<ResultsDto<ChannelDto>> cache_callback) {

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

    /**
     * Posts of one channel, keyed in the cache by inputChannelDto.
     */
    public void getChannelPosts(final InputChannelDto inputChannelDto,
                                final Callback<ResultsDto<PostDto>> retrofit_cb,
                                final CacheCallback<ResultsDto<PostDto>> cache_callback) {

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

        mCachedQafService.getCachedChannelPosts(inputChannelDto,cache_callback);
    }

    /**
     * Write call with no caching: both outcomes pass straight through to retrofit_cb, and no cache
     * read or write happens.
     */
    public void joinChannel(final InputChannelDto inputChannelDto,
                            final Callback<Void> retrofit_cb) {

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

    /**
     * Counterpart of joinChannel for leaving one channel; this method touches no cached channel
     * data.
     */
    public void exitChannel(final InputChannelDto inputChannelDto,
                            final Callback<Void> retrofit_cb) {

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
     * Batch form of joinChannel that sends several channels in one request; it only forwards the
     * outcome.
     */
    public void joinChannels(final InputChannelsDto inputChannelsDto,
                             final Callback<Void> retrofit_cb) {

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

    /**
     * Batch form of exitChannel; it only forwards the outcome and makes no cache calls.
     */
    public void exitChannels(final InputChannelsDto inputChannelsDto,
                             final Callback<Void> retrofit_cb) {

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
     * The request is passed to the cache read. A successful network result is handed to the
     * caller and then written to the cache.
     */
    public void getChannels(final InputChannelsDto inputChannelsDto,
                            final Callback<ResultsDto<ChannelDto>> retrofit_cb,
                            final CacheCallback<ResultsDto<ChannelDto>> cache_callback) {

        mQafService.getChannels(inputChannelsDto, new Callback<ResultsDto<ChannelDto>>() {
            @Override
            public void success(ResultsDto<ChannelDto> channelDtoResultsDto, Response response) {
                retrofit_cb.success(channelDtoResultsDto, response);
                mCachedQafService.cacheChannels(inputChannelsDto, channelDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        });

        // The cache read does not wait for the network call queued above.
        mCachedQafService.getCachedChannels(inputChannelsDto,cache_callback);
    }

    /**
     * The coordinate is sent to the server but not to the cache: cacheChannelByLocation and
     * getCachedChannelByLocation take no position, so a cache hit can't be matched here against
     * the coordinate requested.
     */
    public void getChannelByLocation(final CoordinateDto coordinate,
                                     final Callback<ResultsDto<ChannelDto>> retrofit_cb,
                                     final CacheCallback<ResultsDto<ChannelDto>> cache_callback) {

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
     * Single-result variant: uses ResultDto rather than ResultsDto, and the post input keys both
     * cache calls.
     */
    public void getPostById(final InputPostDto inputPostDto,
                            final Callback<ResultDto<PostDto>> retrofit_cb,
                            final CacheCallback<ResultDto<PostDto>> cache_callback) {

        mQafService.getPostById(inputPostDto, new Callback<ResultDto<PostDto>>() {
            @Override
            public void success(ResultDto<PostDto> postDtoResultDto, Response response) {
                retrofit_cb.success(postDtoResultDto, response);
                mCachedQafService.cachePostById(inputPostDto, postDtoResultDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        });

        mCachedQafService.getCachedPostById(inputPostDto, cache_callback);
    }

    /**
     * Subchannels of one channel, cached under the same InputChannelDto that was sent in the
     * request.
     */
    public void getSubChannels(final InputChannelDto inputChannelDto,
                               final Callback<ResultsDto<SubchannelDto>> retrofit_cb,
                               final CacheCallback<ResultsDto<SubchannelDto>> cache_callback) {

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

        // As in every cached read here, the cache callback is requested only after the network
        // call is queued, so the network result may arrive before the cached one.
        mCachedQafService.getCachedSubChannels(inputChannelDto,cache_callback);
    }
}
