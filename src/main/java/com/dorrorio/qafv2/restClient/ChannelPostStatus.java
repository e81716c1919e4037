package com.dorrorio.qafv2.restClient;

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

/**
 * Keeps the last post title for each channel in the app-private file "channelTitleList". The whole
 * HashMap is read and rewritten on every update.
 */
public class ChannelPostStatus {
    public final static String TAG = "ChannelPostStatus";

    private static ChannelPostStatus mChannelPostStatus;
    private Context mContext;
    String filename =  "channelTitleList";

    public ChannelPostStatus(Context context) {
        mContext = context;
    }

    /**
     * Created lazily on first use without synchronization. The context from the first call is kept
     * for the life of the process.
     */
    public static ChannelPostStatus getInstance(Context context) {
        if (mChannelPostStatus == null) {
            mChannelPostStatus = new ChannelPostStatus(context);
        }
        return mChannelPostStatus;
    }

    public void updateChannel(String channelId, String title) {
        // If the file exists but cannot be read, this is an empty table, and saving it replaces
        // the unreadable file.
        HashMap<String, String> table = getGroupSubchannelLastPost();
        table.put(channelId, title);
        saveGroupLastPostTile(table);
    }


    public String getChannelLastPostTitle(String channelId) {
        HashMap<String, String> table = getGroupSubchannelLastPost() ;
        // An unknown channel id gives an empty string, never null.
        return (table.containsKey(channelId)) ?  table.get(channelId) : "";
    }

    //##################### private ########################

    /*
       Saves the subchannels' last post titles, keyed by channel id
      */
    private void saveGroupLastPostTile(HashMap<String, String> groupLatestPost) {
        // MODE_PRIVATE replaces the file's previous contents. Both streams are closed whether or
        // not the write succeeds.
        try (FileOutputStream fos = mContext.openFileOutput(filename,
                    Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(groupLatestPost);
        } catch (IOException e) {

            // Write failures are only logged, so callers cannot tell that the title was not saved.
            Log.d(TAG, e.toString());
        }
    }


    private HashMap<String, String> getGroupSubchannelLastPost()  {
        Log.d(TAG, "cache filename: " + filename);

        HashMap<String, String> result = new HashMap<String, String>();
        try (FileInputStream fis = mContext.openFileInput(filename);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            // The file only ever holds what saveGroupLastPostTile wrote, which is why the cast to
            // HashMap<String, String> holds.
            result = (HashMap<String, String>) is.readObject();
        } catch (ClassNotFoundException e) {

            Log.d(TAG, e.toString());
        } catch (FileNotFoundException e) {
            // no cache yet: create an empty one and read it again
            saveGroupLastPostTile(new HashMap<String, String>());
            return getGroupSubchannelLastPost();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Empty when the file exists but cannot be read or deserialized.
        return result;

    }
}
