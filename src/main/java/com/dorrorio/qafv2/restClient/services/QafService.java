/*
 * Retrofit declarations for the server functions, each a POST whose path is appended to
 * HttpRequestService's endpoint. Every method returns void and takes a Callback last, so Retrofit
 * runs it asynchronously and serialises the @Body argument to JSON with the configured Gson
 * converter.
 */
package com.dorrorio.qafv2.restClient.services;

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

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface QafService {

  @POST("/getNotifications")
  void getNotifications(@Body InputInstallationDto installation, Callback<ResultsDto<PostDto>> retrofit_cb);

  /**
   * Takes the same installation body as getNotifications and returns the same ResultsDto of
   * PostDto shape, at the user_posts path.
   */
  @POST("/user_posts")
  void postUser(@Body InputInstallationDto installation, Callback<ResultsDto<PostDto>> retrofit_cb);

  @POST("/getUserGroups")
  void getUserGroups(@Body InputInstallationDto installation, Callback<ResultsDto<GroupDto>> retrofit_cb);

  @POST("/getDefaultGroups")
  void getDefaultGroups(@Body InputInstallationDto installation, Callback<ResultsDto<GroupDto>> retrofit_cb);

  /**
   * The group and channel lookups send their own input DTOs instead of the installation.
   */
  @POST("/getGroupsById")
  void getGroupsById(@Body InputGroupsDto inputGroupsDto, Callback<ResultsDto<GroupDto>> retrofit_cb);

  @POST("/getGroupChannels")
  void getGroupChannels(@Body InputDto input, Callback<ResultsDto<ChannelDto>> retrofit_cb);

  @POST("/getChannelPosts")
  void getChannelPosts(@Body InputChannelDto input, Callback<ResultsDto<PostDto>> retrofit_cb);

  /**
   * The join and exit calls expect no result object, only success or failure.
   */
  @POST("/joinChannel")
  void joinChannel(@Body InputChannelDto inputChannelDto, Callback<Void> retrofit_cb);

  @POST("/exitChannel")
  void exitChannel(@Body InputChannelDto inputChannelDto, Callback<Void> retrofit_cb);

  @POST("/joinChannels")
  void joinChannels(@Body InputChannelsDto input, Callback<Void> retrofit_cb);

  @POST("/exitChannels")
  void exitChannels(@Body InputChannelsDto input, Callback<Void> retrofit_cb);

  /**
   * The body is the coordinate alone, with no installation attached.
   */
  @POST("/getChannelByLocation")
  void getChannelByLocation(@Body CoordinateDto coordinate, Callback<ResultsDto<ChannelDto>> retrofit_cb);

  @POST("/getChannels")
  void getChannels(@Body InputChannelsDto input, Callback<ResultsDto<ChannelDto>> retrofit_cb);

  /**
   * The one function whose reply is a single ResultDto rather than a ResultsDto.
   */
  @POST("/getPostById")
  void getPostById(@Body InputPostDto input, Callback<ResultDto<PostDto>> retrofit_cb);

  @POST("/getSubChannels")
  void getSubChannels(@Body InputChannelDto inputChannelDto, Callback<ResultsDto<SubchannelDto>> retrofit_cb);

}
