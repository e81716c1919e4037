/*
 * Saves server results to local storage with Java serialization and reads them back, using one
 * private file per kind of query. Each cache method writes a result under a fixed or input-derived
 * file name. The matching getCached method builds the name the same way, deserializes the object
 * and passes it to a CacheCallback. A pair shares nothing but that file name, so a read succeeds
 * only after its write. A read of a missing or unreadable file ends in failure, and all the work
 * runs synchronously on the calling thread.
 */
package com.dorrorio.two.restClient.services;

import android.content.Context;
import android.util.Log;

import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.InputChannelDto;
import com.dorrorio.two.dto.InputChannelsDto;
import com.dorrorio.two.dto.InputGroupDto;
import com.dorrorio.two.dto.InputGroupsDto;
import com.dorrorio.two.dto.InputPostDto;
import com.dorrorio.two.dto.PostDto;
import com.dorrorio.two.dto.ResultDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.dto.SubchannelDto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CachedQafService {
	public static final String TAG = "CachedQafService";

	/**
	 * Process-wide instance handed out by getInstance, created on the first call and then reused.
	 */
	private static CachedQafService	mCachedQafService;

	private Context					mContext;

	/**
	 * The instance is created on first use; later calls return it unchanged and ignore the context
	 * they pass, so the shared instance reaches its files through the first caller's context.
	 */
	public static CachedQafService getInstance(Context context) {

		if (mCachedQafService == null) {
			mCachedQafService = new CachedQafService(context);
		}
		return mCachedQafService;
	}

	/**
	 * The constructor is public, so callers can also build their own instance beside the shared
	 * one; the context is used only for its private-file methods.
	 */
	public CachedQafService(Context context) {
		mContext = context;
	}

	/**
	 * Writes the results to a fixed file, replacing earlier content. With null results nothing is
	 * deleted or written, so the previous cache file stays readable. An IOException is only
	 * logged, so the caller cannot tell whether the write happened.
	 */
	public void cachePostUser(ResultsDto<PostDto> results) {
		Log.d(TAG, "==>********cachePostUser****done****");

		if (results != null) {
			String filename = "postUserCache_";
			// The old file is removed before opening. If opening or writing then fails, a read
			// finds no file or a cut-short one and reports failure rather than returning old data.
			mContext.deleteFile(filename);

			try {
				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				// The object stream is closed first so its buffered bytes reach the file stream
				// before that one is closed.
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cachePostUser****done****");
	}

	/**
	 * Reads what cachePostUser stored and reports through the callback. It calls success with the
	 * deserialized object, or failure with the exception's toString text, for example a
	 * FileNotFoundException message when nothing has been cached yet. A null callback skips the
	 * read entirely.
	 */
	public void getCachedPostUser(CacheCallback cb) {
		Log.d(TAG, "==>********getCachedPostUser********");

		if (cb != null) {
			String filename = "postUserCache_";

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				// The cast is unchecked because generic types are erased, so only the ResultsDto
				// class is checked here. A stored object of another class raises
				// ClassCastException, which is not among the caught exceptions.
				ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
				is.close();
				fis.close();

				// The callback runs on this thread before the method returns.
				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedPostUser********");
	}

	/**
	 * Uses the same replace-on-write scheme under its own fixed name; this method and
	 * cacheDefaultGroups store the same ResultsDto<GroupDto> type but never share a file.
	 */
	public void cacheUserGroups(ResultsDto<GroupDto> results) {
		Log.d(TAG, "==>********cacheGetUserGroups********");

		if (results != null) {
			String filename = "getUserGroupsCache_";
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheGetUserGroups****done****");
	}

	/**
	 * Reads back what cacheUserGroups stored; any read or deserialize error, including a missing
	 * file, goes to cb.failure.
	 */
	public void getCachedUserGroups(CacheCallback cb) {
		Log.d(TAG, "==>********getCachedGetUserGroups********");

		if (cb != null) {
			String filename = "getUserGroupsCache_";
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<GroupDto> result = (ResultsDto<GroupDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedGetUserGroups********");
	}

	/**
	 * Default groups are kept apart from the user's groups, so caching one never replaces the
	 * other.
	 */
	public void cacheDefaultGroups(ResultsDto<GroupDto> results) {
		Log.d(TAG, "==>********cacheDefaultGroups********");

		if (results != null) {
			String filename = "getDefaultGroupsCache_";
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheDefaultGroups****done****");
	}

	/**
	 * Counterpart of cacheDefaultGroups; a null callback means no file access and no callback.
	 */
	public void getCachedDefaultGroups(CacheCallback cb) {
		Log.d(TAG, "==>********getCachedDefaultGroups********");

		if (cb != null) {
			String filename = "getDefaultGroupsCache_";
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<GroupDto> result = (ResultsDto<GroupDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedDefaultGroups********");
	}

	/**
	 * The file name ends with the text of input.getGroups().toString(), so entries are kept per
	 * group selection, and two inputs whose groups print the same text share one file. A null
	 * input or a null getGroups() throws NullPointerException before anything is deleted. A text
	 * holding a path separator makes openFileOutput throw IllegalArgumentException, which is not
	 * caught.
	 */
	public void cacheGroupsById(InputGroupsDto input, ResultsDto<GroupDto> results) {
		Log.d(TAG, "==>********cacheGroupsById********");

		if (results != null) {
			String filename = "getCachedGroupsById_" + input.getGroups().toString();
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheGroupsById****done****");
	}

	/**
	 * Must build the name exactly as cacheGroupsById does: a groups value printing as [a, b] maps
	 * to getCachedGroupsById_[a, b] in both methods.
	 */
	public void getCachedGroupsById(InputGroupsDto input, CacheCallback cb) {
		Log.d(TAG, "==>********getCachedGroupsById********");

		if (cb != null) {
			String filename = "getCachedGroupsById_" + input.getGroups().toString();
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<ChannelDto> result = (ResultsDto<ChannelDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedGroupsById********");
	}

	/**
	 * String.concat throws NullPointerException when input.getGroup() is null, so a group id is
	 * needed whenever results are non-null. Group g1, for example, is stored as
	 * getGroupChannelsCache_g1.
	 */
	public void cacheGroupChannels(InputGroupDto input, ResultsDto<ChannelDto> results) {
		Log.d(TAG, "==>********cacheGetGroupChannels********");

		if (results != null) {
			String filename = "getGroupChannelsCache_".concat(input.getGroup());
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheGetGroupChannels****done****");
	}

	/**
	 * Reads the per-group file that cacheGroupChannels wrote for the same group id.
	 */
	public void getCachedGroupChannels(InputGroupDto input, CacheCallback cb) {
		Log.d(TAG, "==>********getCachedGetGroupChannels********");

		if (cb != null) {
			String filename = "getGroupChannelsCache_".concat(input.getGroup());
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<ChannelDto> result = (ResultsDto<ChannelDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedGetGroupChannels********");
	}

	/**
	 * Posts are cached per channel: the channel id is appended to the prefix, so each channel
	 * keeps its own latest result until it is cached again.
	 */
	public void cacheChannelPosts(InputChannelDto inputChannelDto, ResultsDto<PostDto> results) {
		Log.d(TAG, "==>********cacheChannelPosts********");

		if (results != null) {
			String filename = "getChannelPostsCache_".concat(inputChannelDto.getChannelId());
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheChannelPosts****done****");
	}

	/**
	 * Reads the file for this channel id only; posts cached for other channels are never returned
	 * here.
	 */
	public void getCachedChannelPosts(InputChannelDto inputChannelDto, CacheCallback cb) {
		Log.d(TAG, "==>********getCachedGetChannelPosts********");

		if (cb != null) {
			String filename = "getChannelPostsCache_".concat(inputChannelDto.getChannelId());
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedGetChannelPosts********");
	}

	/**
	 * Takes no location input and writes one fixed file, so each new result overwrites the
	 * previous one.
	 */
	public void cacheChannelByLocation(ResultsDto<ChannelDto> results) {
		Log.d(TAG, "==>********cacheGetChannelByLocation********");

		if (results != null) {
			String filename = "getChannelByLocationCache";
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheGetChannelByLocation****done****");
	}

	/**
	 * Returns only the most recently cached result; nothing stored records which location it came
	 * from.
	 */
	public void getCachedChannelByLocation(CacheCallback cb) {
		Log.d(TAG, "==>********getCachedGetChannelByLocation********");

		if (cb != null) {
			String filename = "getChannelByLocationCache";
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<ChannelDto> result = (ResultsDto<ChannelDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedGetChannelByLocation********");
	}

	/**
	 * Notifications share one fixed file; null results leave the previous notifications in place.
	 */
	public void cacheNotifications(ResultsDto<PostDto> results) {
		Log.d(TAG, "==>********cacheNotifications********");

		if (results != null) {
			String filename = "getNotificationsCache";
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheNotifications****done****");
	}

	/**
	 * Counterpart of cacheNotifications, reading the same fixed file.
	 */
	public void getCachedNotifications(CacheCallback cb) {
		Log.d(TAG, "==>********getCachedNotifications********");

		if (cb != null) {
			String filename = "getNotificationsCache";
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedNotifications********");
	}

	/**
	 * Stores a single ResultDto rather than a ResultsDto, keyed by the post id from
	 * input.getPost(); the reader must cast to the same class.
	 */
	public void cachePostById(InputPostDto input, ResultDto<PostDto> results) {
		Log.d(TAG, "==>********cachePostById********");

		if (results != null) {
			String filename = "getPostByIdCache_".concat(input.getPost());
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cachePostById********");
	}

	/**
	 * Reads the ResultDto that cachePostById wrote for that post id, so the callback receives the
	 * single-result wrapper.
	 */
	public void getCachedPostById(InputPostDto input, CacheCallback cb) {
		Log.d(TAG, "==>********getCachedPostById********");

		if (cb != null) {
			String filename = "getPostByIdCache_".concat(input.getPost());
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultDto<PostDto> result = (ResultDto<PostDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedPostById********");
	}

	/**
	 * Keyed by the toString text of input.getChannels(), as cacheGroupsById is keyed by its
	 * groups. Inputs must print identically to hit the same file.
	 */
	public void cacheChannels(InputChannelsDto input, ResultsDto<ChannelDto> results) {
		Log.d(TAG, "==>********cacheChannels********");

		if (results != null) {
			String filename = "getChannelsCache_" + input.getChannels().toString();
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheChannels********");
	}

	/**
	 * Builds the same name as cacheChannels from the channels text before reading.
	 */
	public void getCachedChannels(InputChannelsDto input, CacheCallback cb) {
		Log.d(TAG, "==>********getCachedChannels********");

		if (cb != null) {
			String filename = "getChannelsCache_" + input.getChannels().toString();
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedChannels********");
	}

	/**
	 * Sub-channels are stored per channel id in a file separate from that channel's posts, so
	 * caching one never replaces the other.
	 */
	public void cacheSubChannels(InputChannelDto input, ResultsDto<SubchannelDto> results) {
		Log.d(TAG, "==>********cacheSubChannels********");

		if (results != null) {
			String filename = "getSubChannelsCache_".concat(input.getChannelId());
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheSubChannels********");
	}

	/**
	 * Counterpart of cacheSubChannels, keyed by the same channel id; a null id throws
	 * NullPointerException from concat, which happens before the try block.
	 */
	public void getCachedSubChannels(InputChannelDto input, CacheCallback cb) {
		Log.d(TAG, "==>********getCachedChannels********");

		if (cb != null) {
			String filename = "getSubChannelsCache_".concat(input.getChannelId());
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<SubchannelDto> result = (ResultsDto<SubchannelDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedChannels********");
	}

	/**
	 * Uses a single fixed file for these posts; like the other writers, it rewrites the file in
	 * full on each call.
	 */
	public void cacheADPosts(ResultsDto<PostDto> results) {
		Log.d(TAG, "==>********cacheADPosts********");

		if (results != null) {
			String filename = "getADPostsCache";
			Log.d(TAG, "cache filename: " + filename);

			mContext.deleteFile(filename);

			try {

				FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(results);
				os.close();
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "<==********cacheADPosts********");
	}

	/**
	 * Reads the fixed file of cacheADPosts; failure means no such file has been written yet or it
	 * cannot be deserialized.
	 */
	public void getCachedADPosts(CacheCallback cb) {
		Log.d(TAG, "==>********getCachedADPosts********");

		if (cb != null) {
			String filename = "getADPostsCache";
			Log.d(TAG, "cache filename: " + filename);

			try {

				FileInputStream fis = mContext.openFileInput(filename);
				ObjectInputStream is = new ObjectInputStream(fis);
				ResultsDto<PostDto> result = (ResultsDto<PostDto>) is.readObject();
				is.close();
				fis.close();

				cb.success(result);

			} catch (IOException | ClassNotFoundException e) {
				Log.d(TAG, e.toString());
				cb.failure(e.toString());
			}
		}

		Log.d(TAG, "<==********getCachedADPosts********");
	}

	/**
	 * Receives the outcome of each getCached method: success gets the deserialized object and
	 * failure gets the exception text. The getCached methods take it as a raw type, so T is never
	 * checked against what the file holds.
	 */
	public interface CacheCallback<T> {
		public void success(T object);

		public void failure(String message);
	}

}
