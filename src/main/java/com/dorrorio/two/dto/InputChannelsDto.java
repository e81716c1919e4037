/*
 * Request body carrying a list of channel ids plus the installation id, serialized by Gson as
 * channelIds and installation.
 */
package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InputChannelsDto implements Serializable {
    @SerializedName("channelIds")
    private List<String> channels = new ArrayList<>();

    public List<String> getChannels() {
        return channels;
    }

    /**
     * Copies into the existing list instead of keeping the caller's, so later changes to the
     * argument don't show up here.
     */
    public void setChannels(List<String> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
    }

    @SerializedName("installation")
    private String installation;

    public String getInstallation() {
        return installation;
    }

    public void setInstallation(String installation) {
        this.installation = installation;
    }

    /**
     * Replaces the stored ids with each subchannel's id, in list order; an empty list clears them.
     */
    public void setChannelsBySubchannelList(List<SubchannelDto> subchannelList) {
        List<String> channel_id_list = new ArrayList<String>();
        for (SubchannelDto subchannel : subchannelList) {
            channel_id_list.add(subchannel.getId());
        }
        this.channels.clear();
        this.channels.addAll(channel_id_list);
    }
}
