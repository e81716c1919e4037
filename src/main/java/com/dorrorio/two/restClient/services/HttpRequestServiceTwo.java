/*
 * Wraps a Retrofit-generated QafService so callers get asynchronous backend calls, and for most
 * read calls also a locally cached copy. A single instance is built lazily by getEventService. Its
 * constructor wires Gson, an OkHttp disk cache, a session interceptor and a CachedQafService. Each
 * method that takes a CacheCallback does three things: it queues the network call, stores a
 * successful result through CachedQafService after the caller's callback has run, and right away
 * asks CachedQafService for its stored copy. The remaining methods only forward the caller's
 * callback, or a thin wrapper around it, and cache nothing.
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
 * Handle server requests -- network results are handed to the callback and stored
 * through CachedQafService, whose cached copy is delivered as well
 */
public class HttpRequestServiceTwo {

    /**
     * Read once, when the class is initialised, from the qaf.backend.url system property, falling
     * back to the built-in default. Every relative path declared in QafService is appended to this
     * endpoint.
     */
    static final private String BASE_URL = System.getProperty("qaf.backend.url", "https://api.backend.example") ;
	/**
	 * Shared instance handed out by getEventService; it stays null until the first call.
	 */
	private static HttpRequestServiceTwo mHttpRequestService;

    /**
     * Proxy generated by the RestAdapter; every network request in this class goes through it.
     */
    private QafService mQafService;
    /**
     * Shared store used only by the methods that accept a CacheCallback, both to save results and
     * to read them back.
     */
    private CachedQafService mCachedQafService;
    

    /**
     * Only the first call's context is used to build the instance, and so to choose the cache
     * directory. Later calls return that same instance whatever context they pass.
     */
    public static HttpRequestServiceTwo getEventService(Context context) {
        if (mHttpRequestService == null) {
            mHttpRequestService = new HttpRequestServiceTwo(context);
        }
        return mHttpRequestService;
    }

	/**
	 * Build Gson first, then the OkHttp client, then the RestAdapter that uses both; QafService
	 * can only be created once the adapter exists.
	 */
	HttpRequestServiceTwo(Context context) {
        // ItemTypeAdapterFactory and the Date adapter apply to every response body decoded by the
        // GsonConverter below.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    // Gson throws if the value is not a JSON primitive or is not numeric, and the
                    // request then fails. For example, 0 becomes the epoch instant itself.
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        // dates arrive as epoch milliseconds
                        return new Date(json.getAsJsonPrimitive().getAsLong());
                    }
                })
                .create();

        // The response cache lives in an HttpCache folder inside the app's cache directory.
        File cacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");
        // The cap is 10 * 1024 * 1024 = 10,485,760 bytes. This HTTP-level cache follows response
        // headers and is separate from CachedQafService.
        Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024); // 10MB
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setCache(cache);

        // Logging is off. Requests run one at a time on a single background thread, and Retrofit
        // callbacks, including the caching done in the wrappers below, are posted to the Android
        // main thread.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(BASE_URL)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .setExecutors(Executors.newSingleThreadExecutor(), new MainThreadExecutor())
                .setRequestInterceptor(new SessionRequestInterceptor())
                .build();

        // QafService's annotations supply the HTTP method, path and body for each call made
        // through this proxy.
        mQafService = restAdapter.create(QafService.class);
        // The cache store is obtained from CachedQafService.getInstance with the same context as
        // the HTTP cache.
        mCachedQafService = CachedQafService.getInstance(context);
	}

    /**
     * The caller's callback goes straight to Retrofit, so nothing is cached and no cached copy is
     * delivered.
     */
    public void getGroup( String password, final Callback<ResultsDto<GroupDto>> retrofit_cb){
        mQafService.getGroup( password, retrofit_cb );
    }

    public void getAddedGroups( InputInstallationDto installation, final Callback<ResultsDto<GroupDto>> retrofit_cb){
        // Only the installation string from the DTO is used, as a path segment.
        mQafService.getAddedGroups( installation.getInstallation(), retrofit_cb ) ;
    }

    public void deleteAddedGroup( InputInstallationDto installation, GroupDto group, final Callback<Object> retrofit_cb){
        // The group id and installation string together select the URL to DELETE.
        mQafService.deleteAddedGroup( installation.getInstallation(), group.getId(), retrofit_cb ) ;
    }

    public void postAddGroup( InputInstallationDto installation, GroupDto group, final Callback<Object> retrofit_cb){
        // The installation string fills the path and the whole DTO is also sent as the JSON body.
        mQafService.postAddGroup( installation.getInstallation(), group.getId(), installation, retrofit_cb ) ;
    }

    /**
     * This is the pattern used by every method with a CacheCallback: queue the request, store on
     * success, then query the cache.
     */
    public void getNotifications( final InputInstallationDto input, final Callback<ResultsDto<PostDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<PostDto>> cache_callback){
        mQafService.getNotifications( input, new Callback<ResultsDto<PostDto>>(){
            @Override
            public void success(ResultsDto<PostDto> postDtoResultsDto, Response response) {
                // The caller sees the fresh result before it is stored.
                retrofit_cb.success( postDtoResultsDto, response );
                mCachedQafService.cacheNotifications(postDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure only reaches the caller; the stored copy is left untouched.
                retrofit_cb.failure(error);
            }
        } ) ;
        // The lookup starts as soon as the request is queued, not after it finishes, so the caller
        // may receive both cache_callback and retrofit_cb. No input reaches the cache, so the
        // stored copy cannot vary with input.
        mCachedQafService.getCachedNotifications( cache_callback );
    }

    public void postUser( final InputInstallationDto input, final Callback<ResultsDto<PostDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<PostDto>> cache_callback){
        mQafService.postUser( input, new Callback<ResultsDto<PostDto>>(){
            @Override
            public void success(ResultsDto<PostDto> postDtoResultsDto, Response response) {
                retrofit_cb.success( postDtoResultsDto, response );
                // The result is stored only after retrofit_cb has run.
                mCachedQafService.cachePostUser(postDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedPostUser( cache_callback );
    }

    public void getUserGroups( final InputInstallationDto input, final Callback<ResultsDto<GroupDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<GroupDto>> cache_callback){
        mQafService.getUserGroups( input, new Callback<ResultsDto<GroupDto>>(){
            @Override
            public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
                retrofit_cb.success( groupDtoResultsDto, response );
                // The stored copy is not keyed by input, and the lookup below receives none
                // either.
                mCachedQafService.cacheUserGroups( groupDtoResultsDto );
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedUserGroups( cache_callback );
    }

    public void getDefaultGroups( final InputInstallationDto input, final Callback<ResultsDto<GroupDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<GroupDto>> cache_callback){
        mQafService.getDefaultGroups( input, new Callback<ResultsDto<GroupDto>>(){
            @Override
            public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
                retrofit_cb.success( groupDtoResultsDto, response );
                // The result is stored only after a successful response.
                mCachedQafService.cacheDefaultGroups(groupDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedDefaultGroups( cache_callback );
    }

    public void getADPosts( final InputInstallationDto input, final Callback<ResultsDto<PostDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<PostDto>> cache_callback){
        mQafService.getADPosts( input, new Callback<ResultsDto<PostDto>>(){
            @Override
            public void success(ResultsDto<PostDto> postDtoResultDto, Response response) {
                retrofit_cb.success( postDtoResultDto, response );
                // The result is stored without any input key.
                mCachedQafService.cacheADPosts(postDtoResultDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedADPosts( cache_callback );
    }

    public void getGroupsById( final InputGroupsDto inputGroupsDto, final Callback<ResultsDto<GroupDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<GroupDto>> cache_callback){
        mQafService.getGroupsById( inputGroupsDto, new Callback<ResultsDto<GroupDto>>(){
            @Override
            public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
                retrofit_cb.success( groupDtoResultsDto, response );
                // The request DTO is passed both to store and to read back, so the cache can tell
                // different group lists apart.
                mCachedQafService.cacheGroupsById(inputGroupsDto, groupDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        // The lookup uses the same inputGroupsDto as the store above.
        mCachedQafService.getCachedGroupsById( inputGroupsDto, cache_callback );
    }

    public void getGroupChannels( final InputGroupDto input, final Callback<ResultsDto<ChannelDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<ChannelDto>> cache_callback){
        mQafService.getGroupChannels( input, new Callback<ResultsDto<ChannelDto>>(){
            @Override
            public void success(ResultsDto<ChannelDto> channelDtoResultsDto, Response response) {
                retrofit_cb.success( channelDtoResultsDto, response );
                // The result is stored against the requesting group DTO.
                mCachedQafService.cacheGroupChannels(input, channelDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedGroupChannels( input, cache_callback );
    }

    public void getChannelPosts( final InputChannelDto inputChannelDto, final Callback<ResultsDto<PostDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<PostDto>> cache_callback){
        mQafService.getChannelPosts( inputChannelDto, new Callback<ResultsDto<PostDto>>(){
            @Override
            public void success(ResultsDto<PostDto> postDtoResultsDto, Response response) {
                retrofit_cb.success( postDtoResultsDto, response );
                // The result is stored against the channel DTO, matching the lookup that follows.
                mCachedQafService.cacheChannelPosts(inputChannelDto, postDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedChannelPosts( inputChannelDto, cache_callback );
    }


    /**
     * This anonymous wrapper only relays success and failure, so the result is the same as passing
     * retrofit_cb directly; nothing is stored.
     */
    public void joinChannel( final InputChannelDto inputChannelDto, final Callback<Void> retrofit_cb){
        mQafService.joinChannel( inputChannelDto, new Callback<Void>(){
            @Override
            public void success(Void aVoid, Response response) {
                retrofit_cb.success( aVoid, response );
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
    }

    /**
     * As with joinChannel, nothing is cached here.
     */
    public void exitChannel( final InputChannelDto inputChannelDto, final Callback<Void> retrofit_cb){
        mQafService.exitChannel( inputChannelDto, new Callback<Void>(){
            @Override
            public void success(Void aVoid, Response response) {
                retrofit_cb.success( aVoid, response );
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
    }

    /**
     * Same relay as joinChannel, but the body carries several channels.
     */
    public void joinChannels( final InputChannelsDto inputChannelsDto, final Callback<Void> retrofit_cb){
        mQafService.joinChannels( inputChannelsDto, new Callback<Void>(){
            @Override
            public void success(Void aVoid, Response response) {
                retrofit_cb.success( aVoid, response );
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
    }

    public void exitChannels( final InputChannelsDto inputChannelsDto, final Callback<Void> retrofit_cb){
        mQafService.exitChannels( inputChannelsDto, new Callback<Void>(){
            @Override
            public void success(Void aVoid, Response response) {
                retrofit_cb.success( aVoid, response );
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
    }

    /**
     * The store and the lookup are both keyed by inputChannelsDto.
     */
    public void getChannels( final InputChannelsDto inputChannelsDto, final Callback<ResultsDto<ChannelDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<ChannelDto>> cache_callback){
        mQafService.getChannels( inputChannelsDto, new Callback<ResultsDto<ChannelDto>>(){
            @Override
            public void success(ResultsDto<ChannelDto> channelDtoResultsDto, Response response) {
                retrofit_cb.success( channelDtoResultsDto, response );
                mCachedQafService.cacheChannels(inputChannelsDto, channelDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedChannels( inputChannelsDto, cache_callback );
    }

    public void getChannelByLocation( final CoordinateDto coordinateDto, final Callback<ResultsDto<ChannelDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<ChannelDto>> cache_callback){
        mQafService.getChannelByLocation( coordinateDto, new Callback<ResultsDto<ChannelDto>>(){
            @Override
            public void success(ResultsDto<ChannelDto> channelDtoResultsDto, Response response) {
                retrofit_cb.success( channelDtoResultsDto, response );
                // The coordinates are not passed to the cache. Results for different locations go
                // to the same entry, which the lookup below also reads.
                mCachedQafService.cacheChannelByLocation(channelDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedChannelByLocation( cache_callback );
    }

    /**
     * The response is a single ResultDto rather than a ResultsDto list, and it is keyed by the
     * post DTO.
     */
    public void getPostById( final InputPostDto inputPostDto, final Callback<ResultDto<PostDto>> retrofit_cb, CachedQafService.CacheCallback<ResultDto<PostDto>> cache_callback){
        mQafService.getPostById( inputPostDto, new Callback<ResultDto<PostDto>>(){
            @Override
            public void success(ResultDto<PostDto> postDtoResultDto, Response response) {
                retrofit_cb.success( postDtoResultDto, response );
                mCachedQafService.cachePostById(inputPostDto, postDtoResultDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedPostById( inputPostDto, cache_callback );
    }

    /**
     * Subchannels are stored and read back against the parent channel DTO.
     */
    public void getSubChannels( final InputChannelDto inputChannelDto, final Callback<ResultsDto<SubchannelDto>> retrofit_cb, CachedQafService.CacheCallback<ResultsDto<SubchannelDto>> cache_callback){
        mQafService.getSubChannels( inputChannelDto, new Callback<ResultsDto<SubchannelDto>>(){
            @Override
            public void success(ResultsDto<SubchannelDto> subchannelDtoResultsDto, Response response) {
                retrofit_cb.success( subchannelDtoResultsDto, response );
                mCachedQafService.cacheSubChannels(inputChannelDto, subchannelDtoResultsDto);
            }

            @Override
            public void failure(RetrofitError error) {
                retrofit_cb.failure(error);
            }
        } ) ;
        mCachedQafService.getCachedSubChannels( inputChannelDto, cache_callback );
    }

}
