/*
 * Persists server result objects in the app's private file storage using Java serialization and
 * reads them back on request. Each kind of result has a cache method and a matching getCached
 * method, and the two must build the same file name: either a fixed name or a fixed prefix plus a
 * key taken from the input object. Writes delete the old file and then serialize the new object.
 * Reads deserialize the file and hand the object to a CacheCallback on the calling thread, or
 * report an I/O or class-loading error through its failure method. One shared instance is obtained
 * through getInstance, and every method uses the Context that instance holds.
 */
package com.dorrorio.qafv2.restClient.services;

import android.content.Context;
import android.util.Log;

import com.dorrorio.qafv2.dto.ChannelDto;
import com.dorrorio.qafv2.dto.GroupDto;
import com.dorrorio.qafv2.dto.InputChannelDto;
import com.dorrorio.qafv2.dto.InputChannelsDto;
import com.dorrorio.qafv2.dto.InputDto;
import com.dorrorio.qafv2.dto.InputGroupsDto;
import com.dorrorio.qafv2.dto.InputPostDto;
import com.dorrorio.qafv2.dto.PostDto;
import com.dorrorio.qafv2.dto.ResultDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.dto.SubchannelDto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CachedQafService {
    public final static String TAG = "CachedQafService";

    /**
     * Created lazily by getInstance. Once set, it is returned to every later caller, whatever
     * Context they pass.
     */
    private static CachedQafService mCachedQafService;

    /**
     * Creates the instance on the first call only. The Context from that first call is the one
     * kept, and contexts passed on later calls are ignored.
     */
    public static CachedQafService getInstance(Context context) {
        if(mCachedQafService == null) {
            mCachedQafService = new CachedQafService(context);
        }
        return mCachedQafService;
    }

    /**
     * Provides deleteFile, openFileOutput and openFileInput, so every cache file lives in this
     * context's private files directory.
     */
    private Context mContext;

    /**
     * The constructor is public, so callers can build separate instances beside the shared one.
     * These use the same file names, so an entry written through one is read through another whose
     * context has the same files directory.
     */
    public CachedQafService(Context context) {
        mContext = context;
    }

    /**
     * Stores the user's post list under one fixed file name, so each call replaces the previous
     * list. A null results argument writes nothing and leaves the old file in place.
     */
    public void cachePostUser(ResultsDto<PostDto> results) {
        Log.d(TAG,"==>********cachePostUser****done****");
        String filename;
        if(results != null) {
            filename = "postUserCache_";
            // The old file is deleted before the new one is opened, so a failed write below leaves
            // no stale entry behind. A half-written file then makes the next read fail through
            // callback.failure rather than return old data.
            mContext.deleteFile(filename);

            FileOutputStream fos = null;

            try {
                // MODE_PRIVATE makes the file readable only by this app, and openFileOutput
                // creates it in the context's files directory.
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // writeObject serializes the whole object graph, so ResultsDto and everything it
                // holds must be Serializable. Otherwise a NotSerializableException, which is an
                // IOException, is thrown and only logged.
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                // Write errors are only logged, so the caller gets no signal that caching failed.
                Log.d(TAG,e.toString());
            }
        }
        Log.d(TAG,"<==********cachePostUser****done****");

    }

    /**
     * Reads back what cachePostUser stored and passes it to callback.success before returning.
     * With a null callback nothing is read. A missing file raises FileNotFoundException, which is
     * an IOException, so a cache miss arrives as callback.failure with the exception text.
     */
    public void getCachedPostUser(final CacheCallback callback) {
        Log.d(TAG,"==>********getCachedPostUser********");
        String filename;
        if(callback != null) {
            filename = "postUserCache_";

            FileInputStream fis = null;
            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                // If the file holds an object of another class, a ClassCastException is thrown
                // here, and the catch below does not handle it because it covers only IOException
                // and ClassNotFoundException.
                ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
                is.close();
                fis.close();
                // success runs only after both streams are closed, so the callback never receives
                // data while the file is still open.
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG,e.toString());
                // A cache miss and a corrupt or unreadable file both end here, and only the
                // exception text tells them apart.
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedPostUser********");

    }
    /**
     * Uses the same write sequence as cachePostUser for the user's groups, under a fixed name that
     * getCachedUserGroups also builds.
     */
    public void cacheUserGroups(ResultsDto<GroupDto> results) {
        Log.d(TAG,"==>********cacheGetUserGroups********");
        String filename;
        if(results != null) {
            filename = "getUserGroupsCache_";
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            FileOutputStream fos = null;

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            }
        }
        Log.d(TAG,"<==********cacheGetUserGroups****done****");

    }

    /**
     * Counterpart of cacheUserGroups, returning the object as ResultsDto<GroupDto>. For one call
     * at most one of success or failure runs, and neither runs when callback is null.
     */
    public void getCachedUserGroups(CacheCallback callback) {
        Log.d(TAG,"==>********getCachedGetUserGroups********");
        String filename;
        if(callback != null) {
            filename = "getUserGroupsCache_";
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<GroupDto> result = (ResultsDto<GroupDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedGetUserGroups********");

    }

    /**
     * Default groups have their own fixed file, separate from the user's groups, so the two lists
     * never overwrite each other.
     */
    public void cacheDefaultGroups(ResultsDto<GroupDto> results) {
        Log.d(TAG,"==>********cacheDefaultGroups********");
        String filename;
        if(results != null) {
            filename = "getDefaultGroupsCache_";
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            FileOutputStream fos = null;

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            }
        }
        Log.d(TAG,"<==********cacheDefaultGroups****done****");

    }

    /**
     * Reads the file written by cacheDefaultGroups. An empty or truncated file makes the
     * ObjectInputStream constructor or readObject throw, and that is reported through failure.
     */
    public void getCachedDefaultGroups(CacheCallback callback) {
        Log.d(TAG,"==>********getCachedDefaultGroups********");
        String filename;
        if(callback != null) {
            filename = "getDefaultGroupsCache_";
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<GroupDto> result = (ResultsDto<GroupDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedDefaultGroups********");

    }

    /**
     * The entry is keyed on the string form of input.getGroups(), so each distinct group selection
     * gets its own file. When results is non-null, a null input or a null getGroups() value throws
     * a NullPointerException that escapes this method.
     */
    public void cacheGroupsById(final InputGroupsDto input, ResultsDto<GroupDto> results) {
        Log.d(TAG,"==>********cacheGroupsById********");
        String filename;
        if(results != null) {
            // The key text becomes part of a file name. openFileOutput rejects a name containing a
            // path separator with IllegalArgumentException, which the IOException handler below
            // does not catch.
            filename = "getCachedGroupsById_".concat(input.getGroups().toString());
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            FileOutputStream fos = null;

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            }
        }
        Log.d(TAG,"<==********cacheGroupsById****done****");

    }

    /**
     * Must build the same name as cacheGroupsById from an equal input, so the string form of
     * getGroups() has to match between the two calls. If that text differs, the read misses and
     * failure is called.
     */
    public void getCachedGroupsById(final InputGroupsDto input, CacheCallback callback) {
        Log.d(TAG,"==>********getCachedGroupsById********");
        String filename;
        if(callback != null) {
            filename = "getCachedGroupsById_".concat(input.getGroups().toString());
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<ChannelDto> result = (ResultsDto<ChannelDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedGroupsById********");

    }

    /**
     * The entry is keyed on input.getGroup() joined to a fixed prefix; for example, group "7"
     * gives the file getGroupChannelsCache_7. String.concat throws NullPointerException when the
     * group is null.
     */
    public void cacheGroupChannels(InputDto input, ResultsDto<ChannelDto> results) {
        Log.d(TAG,"==>********cacheGetGroupChannels********");
        String filename;
        FileOutputStream fos = null;

        if(results != null) {
            filename = "getGroupChannelsCache_".concat(input.getGroup());
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
            }
        }
        Log.d(TAG,"<==********cacheGetGroupChannels****done****");

    }

    /**
     * Builds the same name as cacheGroupChannels and delivers the stored channel list. The name is
     * derived only when callback is non-null, so a null callback with a null input does not throw.
     */
    public void getCachedGroupChannels(InputDto input, final CacheCallback callback) {
        Log.d(TAG,"==>********getCachedGetGroupChannels********");
        String filename;
        if(callback != null) {
            filename = "getGroupChannelsCache_".concat(input.getGroup());
        Log.d(TAG, "cache filename: " + filename);

        FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<ChannelDto> result = (ResultsDto<ChannelDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }

        Log.d(TAG,"<==********getCachedGetGroupChannels********");

    }

    /**
     * Caches one channel's posts, keyed by getChannelId(). Channel 42 maps to
     * getChannelPostsCache_42, so each channel's posts live in a separate file and are replaced
     * independently.
     */
    public void cacheChannelPosts(InputChannelDto inputChannelDto, ResultsDto<PostDto> resultsDto) {
        Log.d(TAG,"==>********cacheChannelPosts********");
        String filename;
        FileOutputStream fos = null;

        if(resultsDto != null) {
            filename = "getChannelPostsCache_".concat(inputChannelDto.getChannelId());
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(resultsDto);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
            }
        }
        Log.d(TAG,"<==********cacheChannelPosts****done****");
    }

    /**
     * Returns the posts cached under the same channel id. Ids that differ only in their text, such
     * as "042" and "42", map to different files.
     */
    public void getCachedChannelPosts(InputChannelDto inputChannelDto, final CacheCallback callback) {
        Log.d(TAG,"==>********getCachedGetChannelPosts********");
        String filename;
        if(callback != null) {
            filename = "getChannelPostsCache_".concat(inputChannelDto.getChannelId());
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }

        Log.d(TAG,"<==********getCachedGetChannelPosts********");

    }

    /**
     * No key is taken from the caller, so each call overwrites the single channel entry stored
     * under this fixed name.
     */
    public void cacheChannelByLocation(ResultsDto<ChannelDto> resultsDto) {
        Log.d(TAG,"==>********cacheGetChannelByLocation********");
        String filename;
        FileOutputStream fos = null;

        if(resultsDto != null) {
            filename = "getChannelByLocationCache";
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(resultsDto);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
            }
        }

        Log.d(TAG,"<==********cacheGetChannelByLocation****done****");
    }

    /**
     * Delivers the single entry written by cacheChannelByLocation. failure is called if no entry
     * has been written yet, or if a failed write removed it.
     */
    public void getCachedChannelByLocation(final CacheCallback callback) {
        Log.d(TAG,"==>********getCachedGetChannelByLocation********");
        String filename;

        if(callback != null) {
            filename = "getChannelByLocationCache";
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<ChannelDto> result = (ResultsDto<ChannelDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedGetChannelByLocation********");
    }

    /**
     * Notifications use the same result type as posts but have their own fixed file, so they never
     * collide with the user post cache.
     */
    public void cacheNotifications(ResultsDto<PostDto> resultsDto) {
        Log.d(TAG,"==>********cacheNotifications********");
        String filename;
        FileOutputStream fos = null;

        if(resultsDto != null) {
            filename = "getNotificationsCache";
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(resultsDto);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
            }
        }

        Log.d(TAG,"<==********cacheNotifications****done****");

    }

    /**
     * Like the other readers, this leaves the file on disk after reading, so repeated calls return
     * the same data until the next cacheNotifications call.
     */
    public void getCachedNotifications(final CacheCallback callback) {
        Log.d(TAG,"==>********getCachedNotifications********");
        String filename;

        if(callback != null) {
            filename = "getNotificationsCache";
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedNotifications********");
    }

    /**
     * Unlike the list caches, this stores a single ResultDto, keyed by input.getPost(). Post "15"
     * maps to getPostByIdCache_15.
     */
    public void cachePostById(InputPostDto input, ResultDto<PostDto> results) {
        Log.d(TAG,"==>********cachePostById********");
        String filename;
        FileOutputStream fos = null;

        if(results != null) {
            filename = "getPostByIdCache_".concat(input.getPost());
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
            }
        }

        Log.d(TAG,"<==********cachePostById********");

    }

    /**
     * Casts to ResultDto rather than ResultsDto to match what cachePostById writes. A file holding
     * another class throws ClassCastException, which escapes because only IOException and
     * ClassNotFoundException are caught.
     */
    public void getCachedPostById(final InputPostDto input, final CacheCallback callback) {
        Log.d(TAG,"==>********getCachedPostById********");
        String filename;

        if(callback != null) {
            filename = "getPostByIdCache_".concat(input.getPost());
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultDto<PostDto> result = (ResultDto<PostDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }

        Log.d(TAG,"<==********getCachedPostById********");

    }

    /**
     * The entry is keyed on the string form of input.getChannels(), as in cacheGroupsById. Once
     * results is non-null, both input and the value of getChannels() must be non-null.
     */
    public void cacheChannels(final InputChannelsDto input, final ResultsDto<ChannelDto> results) {
        Log.d(TAG,"==>********cacheChannels********");
        String filename;

        if(results != null) {
            filename = "getChannelsCache_".concat(input.getChannels().toString());
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            FileOutputStream fos = null;

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
            }
        }

        Log.d(TAG,"<==********cacheChannels********");

    }

    /**
     * Builds the same name as cacheChannels from an equal input. When callback is null, nothing is
     * read and input is never touched.
     */
    public void getCachedChannels(final InputChannelsDto input, CacheCallback callback) {
        Log.d(TAG,"==>********getCachedChannels********");
        String filename;
        if(callback != null) {
            filename = "getChannelsCache_".concat(input.getChannels().toString());
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedChannels********");
    }

    /**
     * Subchannel lists use their own prefix, so one channel id can have both a post entry and a
     * subchannel entry without either one overwriting the other.
     */
    public void cacheSubChannels(final InputChannelDto input, final ResultsDto<SubchannelDto> results) {
        Log.d(TAG,"==>********cacheSubChannels********");
        String filename;

        if(results != null) {
            filename = "getSubChannelsCache_".concat(input.getChannelId());
            Log.d(TAG, "cache filename: " + filename);

            mContext.deleteFile(filename);

            FileOutputStream fos = null;

            try {
                fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(results);
                os.close();
                fos.close();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
            }
        }

        Log.d(TAG,"<==********cacheSubChannels********");

    }

    /**
     * Reads the entry that cacheSubChannels wrote under the same channel id and returns it as
     * ResultsDto<SubchannelDto>.
     */
    public void getCachedSubChannels(final InputChannelDto input, CacheCallback callback) {
        Log.d(TAG,"==>********getCachedChannels********");
        String filename;
        if(callback != null) {
            filename = "getSubChannelsCache_".concat(input.getChannelId());
            Log.d(TAG, "cache filename: " + filename);

            FileInputStream fis = null;

            try {
                fis = mContext.openFileInput(filename);
                ObjectInputStream is = new ObjectInputStream(fis);
                ResultsDto<SubchannelDto> result = (ResultsDto<SubchannelDto>) is.readObject();
                is.close();
                fis.close();
                callback.success(result);

            } catch (IOException | ClassNotFoundException e) {
                Log.d(TAG, e.toString());
                callback.failure(e.toString());
            }
        }
        Log.d(TAG,"<==********getCachedChannels********");

    }

    /**
     * Receives the result of a read. For each getCached call with a non-null callback, at most one
     * of the two methods runs, synchronously, before that call returns. The readers use this
     * interface raw, so T is never checked against the cached type, and the deserialized object is
     * passed on unchanged.
     */
    public static interface CacheCallback<T> {
        public void success(T result);
        public void failure(String error);
    }
}
