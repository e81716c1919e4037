package com.dorrorio.two.controller;

import android.content.Context;
import android.util.Log;

import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.ResultsDto;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The groups this installation added, kept as one serialized ResultsDto in a private file.
 */
public class LocalGroupManager {
    public static final String TAG = "LocalGroupManager";

    String filename = "addedGroups";

    private Context mContext;
    private static LocalGroupManager mLocalGroupManager;

    private LocalGroupManager(Context context) {
        mContext = context;
    }

    /**
     * One instance; it keeps the application context of the latest call.
     */
    public static LocalGroupManager getmInstance(Context context) {
        if (mLocalGroupManager == null) {
            mLocalGroupManager = new LocalGroupManager(context.getApplicationContext());
        }
        mLocalGroupManager.mContext = context.getApplicationContext();
        return mLocalGroupManager;
    }

    /**
     * A fresh copy read from the file on every call. Never null; with nothing stored, or a file
     * that cannot be read, the list is empty.
     */
    public ResultsDto<GroupDto> getAddedGroups() {
        ResultsDto<GroupDto> result = null;
        try {
            FileInputStream fis = mContext.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            result = (ResultsDto<GroupDto>) is.readObject();
            is.close();
            fis.close();
        } catch (IOException | ClassNotFoundException e) {
            Log.d(TAG, e.toString());
        }

        if (result == null) {
            result = new ResultsDto<GroupDto>();
        }
        // Always a list that takes add and remove.
        result.setResult(result.getResult() == null
                ? new ArrayList<GroupDto>() : new ArrayList<GroupDto>(result.getResult()));
        return result;
    }

    public void saveAddedGroups(ResultsDto<GroupDto> groups) {
        try {
            FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(groups);
            os.close();
            fos.close();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Stores the server's list and returns true when it differs from the stored one.
     */
    public boolean synchronizeGroups(ResultsDto<GroupDto> groups) {
        Gson gson = new Gson();
        String stored = gson.toJson(getAddedGroups().getResult());
        List<GroupDto> list = groups.getResult() == null ? new ArrayList<GroupDto>() : groups.getResult();
        boolean isChanged = !stored.equals(gson.toJson(list));
        if (isChanged) {
            saveAddedGroups(groups);
        }
        return isChanged;
    }

    public boolean isGroupExisted(GroupDto group) {
        for (GroupDto added : getAddedGroups().getResult()) {
            if (added.getId() != null && added.getId().equals(group.getId())) {
                return true;
            }
        }
        return false;
    }

    public void deleteGroup(GroupDto group) {
        ResultsDto<GroupDto> groups = getAddedGroups();
        Iterator<GroupDto> i = groups.getResult().iterator();
        while (i.hasNext()) {
            if (i.next().getId().equals(group.getId())) {
                i.remove();
            }
        }
        saveAddedGroups(groups);
    }
}
