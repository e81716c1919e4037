/*
 * Request body carrying a list of channel ids under channelIds plus an installation string. The
 * list is created once in the constructor, and both setters replace its contents instead of
 * replacing the list object.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InputChannelsDto implements Serializable {

    @SerializedName("channelIds")
    private List<String> channels;

    @SerializedName("installation")
    private String installation;


    public InputChannelsDto(){
        channels = new ArrayList<String>();
    }


    public List<String> getChannels() {
        return channels;
    }

    /**
     * Copies the elements, so later changes to the argument do not reach this DTO; a null argument
     * throws NullPointerException from addAll.
     */
    public void setChannels(List<String> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
    }

    public String getInstallation() {
        return installation;
    }

    public void setInstallation(String installation) {
        this.installation = installation;
    }

    /**
     * Collects getId() from each subchannel in order and replaces the current ids; for example,
     * two subchannels give a two-element id list, and an empty list clears it.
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
