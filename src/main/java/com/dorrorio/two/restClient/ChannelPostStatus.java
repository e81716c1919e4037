package com.dorrorio.two.restClient;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.HashMap;

// keeps the last post title of each channel in a serialized map in a private file
public class ChannelPostStatus {
    public static final String TAG = "ChannelPostStatus";

    String	filename	= "channelTitleList";

    private	Context								mContext;
    private static ChannelPostStatus			mChannelPostStatus;

    public ChannelPostStatus(Context context) {
        mContext = context;
    }

    /**
     * Keeps the context from the first call; contexts passed later are ignored.
     */
    public static ChannelPostStatus getInstance(Context context) {
        if (mChannelPostStatus == null) {
            mChannelPostStatus = new ChannelPostStatus(context);
        }
        return mChannelPostStatus;
    }

    public void updateChannel(String channelId, String title) {
        // Reads and rewrites the whole map on every update, so the file always holds every channel
        // recorded so far.
        HashMap<String, String> table = getGroupSubchannelLastPost();
        table.put(channelId, title);
        saveGroupLastPostTile(table);
    }

    public String getChannelLastPostTitle(String channelId) {

        HashMap<String, String> table = getGroupSubchannelLastPost();

        // A channel never updated yields an empty string.
        if (table.containsKey(channelId))
            return table.get(channelId);

        return "";
    }

    private void saveGroupLastPostTile(HashMap<String, String> groupLatestPost) {
        // MODE_PRIVATE replaces any existing file, so the map written here becomes the entire
        // content. The object stream is closed first so its buffered data reaches the file stream,
        // and both are closed whether or not the write succeeds.
        try (FileOutputStream fos = mContext.openFileOutput(filename, mContext.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(groupLatestPost);
            return;
        } catch (IOException e) {
            Log.d("ChannelPostStatus", e.toString());
        }

    }

    private HashMap<String, String> getGroupSubchannelLastPost() {
        HashMap<String, String> result 		= new HashMap<String, String>();

        Log.d("ChannelPostStatus", "cache filename: " + filename);

        try (FileInputStream fis = mContext.openFileInput(filename);
             ObjectInputStream is = new ObjectInputStream(fis)) {

            result = (HashMap<String, String>) is.readObject();

        } catch (ClassNotFoundException e) {
            Log.d("ChannelPostStatus", e.toString());
        } catch (FileNotFoundException e) {

            // first call ever...need to initialize the cache
            saveGroupLastPostTile(new HashMap<String, String>());
            // A missing file is written as an empty map, then read back through this same
            // method.
            return getGroupSubchannelLastPost();

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Empty when the file exists but cannot be read or deserialized, so the next update
        // replaces the file.
        return result;
    }
}
