/*
 * Declares the backend API for Retrofit 1: each method maps to one HTTP request built from its
 * annotation. Every method returns void and takes a Callback last, so calls are asynchronous and
 * deliver their decoded result or error there. Paths are relative to the endpoint set in
 * HttpRequestServiceTwo. Under that client's Gson converter, @Body objects are sent as JSON.
 */
package com.dorrorio.two.restClient.services;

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

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface QafService {

    /**
     * The password is added as a query parameter, for example /2/groups?password=abc.
     */
    @GET("/2/groups")
    void getGroup(
            @Query("password") String password,
            final Callback<ResultsDto<GroupDto>> retrofit_cb
    );

    /**
     * The {installation} placeholder is replaced by the installation argument.
     */
    @GET("/2/installations/{installation}/groups")
    void getAddedGroups(
            @Path("installation") String installation,
            final Callback<ResultsDto<GroupDto>> retrofit_cb
    );

    /**
     * Both placeholders must be filled. A Callback<Object> lets any response body be decoded
     * without a fixed type.
     */
    @DELETE("/2/installations/{installation}/groups/{group}")
    void deleteAddedGroup(
            @Path("installation") String installation,
            @Path("group") String group,
            final retrofit.Callback<Object> retrofit_cb
    ) ;

    /**
     * Sends the installation DTO as the body as well as using its id in the path.
     */
    @POST("/2/installations/{installation}/groups/{group}")
    void postAddGroup(
            @Path("installation") String installation,
            @Path("group") String group,
            @Body InputInstallationDto body,
            final retrofit.Callback<Object> retrofit_cb
    ) ;

    /**
     * The endpoints from here on have no /2 prefix and take all their input as a JSON POST body.
     */
    @POST("/getNotifications")
    void getNotifications(
            @Body InputInstallationDto body,
            final retrofit.Callback<ResultsDto<PostDto>> retrofit_cb
    ) ;

    @POST("/user_posts")
    void postUser(
           @Body InputInstallationDto body,
           final retrofit.Callback<ResultsDto<PostDto>> retrofit_cb
    ) ;

    @POST("/getUserGroups")
    void getUserGroups(
           @Body InputInstallationDto body,
           final retrofit.Callback<ResultsDto<GroupDto>> retrofit_cb
    ) ;

    @POST("/getDefaultGroups")
    void getDefaultGroups(
           @Body InputInstallationDto body,
           final retrofit.Callback<ResultsDto<GroupDto>> retrofit_cb
    ) ;

    @POST("/getADPosts")
    void getADPosts(
           @Body InputInstallationDto body,
           final retrofit.Callback<ResultsDto<PostDto>> retrofit_cb
    ) ;

    @POST("/getGroupsById")
    void getGroupsById(
           @Body InputGroupsDto body,
           final retrofit.Callback<ResultsDto<GroupDto>> retrofit_cb
    ) ;

    @POST("/getGroupChannels")
    void getGroupChannels(
           @Body InputGroupDto body,
           final retrofit.Callback<ResultsDto<ChannelDto>> retrofit_cb
    ) ;

    @POST("/getChannelPosts")
    void getChannelPosts(
           @Body InputChannelDto body,
           final retrofit.Callback<ResultsDto<PostDto>> retrofit_cb
    ) ;

    /**
     * Callback<Void> means no response body is decoded; success only signals a successful HTTP
     * status.
     */
    @POST("/joinChannel")
    void joinChannel(
           @Body InputChannelDto body,
           final retrofit.Callback<Void> retrofit_cb
    ) ;

    @POST("/exitChannel")
    void exitChannel(
           @Body InputChannelDto body,
           final retrofit.Callback<Void> retrofit_cb
    ) ;

    @POST("/joinChannels")
    void joinChannels(
           @Body InputChannelsDto body,
           final retrofit.Callback<Void> retrofit_cb
    ) ;

    @POST("/exitChannels")
    void exitChannels(
           @Body InputChannelsDto body,
           final retrofit.Callback<Void> retrofit_cb
    ) ;

    @POST("/getChannels")
    void getChannels(
           @Body InputChannelsDto body,
           final retrofit.Callback<ResultsDto<ChannelDto>> retrofit_cb
    ) ;

    /**
     * The coordinate DTO is posted as the body.
     */
    @POST("/getChannelByLocation")
    void getChannelByLocation(
           @Body CoordinateDto body,
           final retrofit.Callback<ResultsDto<ChannelDto>> retrofit_cb
    ) ;

    /**
     * This is the only endpoint returning a single ResultDto instead of a ResultsDto.
     */
    @POST("/getPostById")
    void getPostById(
           @Body InputPostDto body,
           final retrofit.Callback<ResultDto<PostDto>> retrofit_cb
    ) ;

    @POST("/getSubChannels")
    void getSubChannels(
           @Body InputChannelDto body,
           final retrofit.Callback<ResultsDto<SubchannelDto>> retrofit_cb
    ) ;

}
