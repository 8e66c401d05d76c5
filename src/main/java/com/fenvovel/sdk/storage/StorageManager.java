/*
 * Chooses a directory with enough free space for a requested number of bytes and builds a default
 * storage path string. getNeededStoragePath checks candidates in order: the internal files dir
 * (only when preferInternalStorage is set), then the external app dirs, then the internal dir
 * again as a fallback. Free space for each candidate comes from getAvailableStorageSize. Every
 * directory is taken from the context held by InitialiseManager, so that singleton must be
 * initialised before either public method is called.
 */
package com.fenvovel.sdk.storage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.sdk.logging.Log;
import com.fenvovel.sdk.map.InitialiseManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageManager {
    /**
     * Returns 0 when StatFs rejects the path. The external loop needs strictly more free bytes
     * than requested, so 0 never passes there; the internal checks use "<", so 0 passes them only
     * when the request is 0.
     */
    private static long getAvailableStorageSize(String path) {
        StatFs stat = null;
        try{
            stat = new StatFs(path);
        }catch (IllegalArgumentException e){
             Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, StorageManager.class, "Exception when creating StatFs ; message = " + e);
        }
        if(stat != null) {
            Method getAvailableBytesMethod = null;
            try {
                // Looked up by reflection so the byte-count API is used where it exists; when the
                // lookup fails, the block arithmetic below is used instead.
                getAvailableBytesMethod = stat.getClass().getMethod("getAvailableBytes");
            } catch (NoSuchMethodException e) {
                Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, StorageManager.class, "Exception at getAvailableStorageSize method = " + e.getMessage());
            }
            if(getAvailableBytesMethod != null) {
                try {
                    Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, StorageManager.class, "Using new API for getAvailableStorageSize method !!!");
                    return (Long) getAvailableBytesMethod.invoke(stat);
                } catch (IllegalAccessException e) {
                    // The cast to long comes before the multiply so the product cannot overflow
                    // int, e.g. 1,000,000 blocks × 4096 bytes = 4,096,000,000, which exceeds
                    // Integer.MAX_VALUE.
                    return (long) stat.getAvailableBlocks() * stat.getBlockSize();
                } catch(InvocationTargetException e) {
                    return (long) stat.getAvailableBlocks() * stat.getBlockSize();
                }
            } else {
                return (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        }
        return 0;
    }

    public static File getNeededStoragePath (boolean preferInternalStorage, long neededStorageSpaceSize) {
        File neededStoragePath = null;
        if (preferInternalStorage){
            Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, StorageManager.class, "Prefer internal storage => " + InitialiseManager.getInstance().getContext().getFilesDir().getAbsolutePath());
            neededStoragePath = InitialiseManager.getInstance().getContext().getFilesDir();
            //if internal storage is not enough
            if(neededStoragePath != null && getAvailableStorageSize(neededStoragePath.getAbsolutePath()) < neededStorageSpaceSize) {
                neededStoragePath = null;
            }
        }
        if(neededStoragePath != null) {
            return neededStoragePath;
        }
        // On newer platforms every app-specific external volume is considered; older ones get only
        // the primary external dir.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] externalFilesDirs = InitialiseManager.getInstance().getContext().getExternalFilesDirs(null);
            boolean isExternalStorageEmulated = false;
            try {
                isExternalStorageEmulated = Environment.isExternalStorageEmulated();
            }catch(NoSuchMethodError e){
                //method unavailable on this platform; treat storage as not emulated
            }

            // The first qualifying entry in the returned order is chosen, and the loop stops
            // there.
            for(int index = 0; index < externalFilesDirs.length; index++){
                // Entries can be null when a volume is not currently available, so they are
                // skipped rather than dereferenced.
                if (externalFilesDirs[index] != null) {
                    if (getAvailableStorageSize(externalFilesDirs[index].getAbsolutePath()) > neededStorageSpaceSize) {
                        // When external storage is emulated, paths containing "emulated" are
                        // passed over, leaving only other volumes such as removable cards.
                        if(isExternalStorageEmulated && externalFilesDirs[index].getAbsolutePath().contains("emulated")){
                            continue;
                        }
                        neededStoragePath = externalFilesDirs[index];
                        Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, StorageManager.class, "Prefer external storage; chosen storage = " + externalFilesDirs[index].getAbsolutePath());
                        break;
                    }
                }
            }
            // No external volume qualified, so internal storage is tried with the same size rule
            // as above.
            if(neededStoragePath == null) {
                Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, StorageManager.class, "Prefer external storage, but there is not such storage ; chose internal storage => " + InitialiseManager.getInstance().getContext().getFilesDir().getAbsolutePath());
                neededStoragePath = InitialiseManager.getInstance().getContext().getFilesDir();
                //if internal storage still not enough
                if(neededStoragePath != null && getAvailableStorageSize(neededStoragePath.getAbsolutePath()) < neededStorageSpaceSize) {
                    neededStoragePath = null;
                }
            }
        }else{
            // Pre-KitKat branch: one external dir is checked first, then internal storage.
            neededStoragePath = InitialiseManager.getInstance().getContext().getExternalFilesDir("");
            //if external storage not enough, change to internal storage
            if(neededStoragePath != null && getAvailableStorageSize(neededStoragePath.getAbsolutePath()) < neededStorageSpaceSize) {
                neededStoragePath = null;
            }
            if(neededStoragePath == null){
                neededStoragePath = InitialiseManager.getInstance().getContext().getFilesDir();
                if(neededStoragePath != null && getAvailableStorageSize(neededStoragePath.getAbsolutePath()) < neededStorageSpaceSize) {
                    neededStoragePath = null;
                }
            }
        }
        // A null result means no candidate had room for the request.
        return neededStoragePath;
    }

    /**
     * There is no space check here. When the app's external directory is unavailable, a
     * fenvovel_sdk folder under the external storage root is used instead.
     */
    public static String getApplicationStorageDirectory(){
        String storageDirectory;

        File externalStorageDirectory = InitialiseManager.getInstance().getContext().getExternalFilesDir("");
        if(externalStorageDirectory == null){
            externalStorageDirectory = Environment.getExternalStorageDirectory();
            storageDirectory = externalStorageDirectory.getAbsolutePath() + "/fenvovel_sdk";
        }else{
            storageDirectory = externalStorageDirectory.getAbsolutePath();
        }

        return storageDirectory;
    }

}
