/*
 * Keeps the SDK's on-device files in step with the running SDK version and the chosen region.
 * Every path comes from getExternalStorageDirectory: bundled assets are copied into config_res and
 * mapengine_config, while a version properties file and a region properties file both live under
 * sdk_version. copyConfigFiles compares the recorded version with the running SDK version, wipes
 * config_res on a mismatch and recopies the assets. It does not record the version itself, so the
 * check only passes on later runs after writeVersionFile has written the current one. Region
 * assets follow the same pattern through getStoredRegion, copyRegionConfigFile and saveRegion.
 */
package com.fenvovel.sdk.map;

import android.os.Environment;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.sdk.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class ManagerHelper {
    /**
     * Both property files sit in the getLibraryVersionPath directory, and these keys are the only
     * entries the methods below read or write.
     */
    private static final String VERSION_FILE = "arpLibVersion.properties";
    private static final String VERSION_FILE_KEY_VERSION = "version";
    private static final String CONFIG_FILE = "arpConfig.properties";
    private static final String CONFIG_FILE_KEY_REGION = "region";

    /**
     * True when no version is recorded or it differs from the running SDK. readVersionFile can
     * return null when the file exists without a version key, hence the null test before isEmpty.
     */
    static boolean checkNeedUpdateStorageFiles() {
        String existLibVersion = readVersionFile();
        return existLibVersion == null || existLibVersion.isEmpty()
                || !InitialiseManager.getInstance().getSdkVersion().equals(existLibVersion);
    }

    static int getStoredRegion() {
        Properties prop = loadConfigFile();
        // Falls back to NO_REGION when the file is missing, lacks the key, or holds text
        // Integer.parseInt rejects, such as "eu", whose NumberFormatException the catch logs.
        try {
            if (prop != null && prop.containsKey(CONFIG_FILE_KEY_REGION)) {
                return Integer.parseInt(prop.getProperty(CONFIG_FILE_KEY_REGION));
            }
        } catch (Exception e) {
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "get stored region exception: " + e);
        }
        return InitialiseSettings.NO_REGION;
    }

    /**
     * Loads the current properties first so other keys survive, because storeConfigFile rewrites
     * the whole file; saving region 3 leaves region=3 beside any existing entries.
     */
    static void saveRegion(int region) {
        Properties prop = loadConfigFile();
        if (prop == null) {
            prop = new Properties();
        }
        prop.put(CONFIG_FILE_KEY_REGION, String.valueOf(region));
        storeConfigFile(prop);
    }

    /**
     * Deletes depth first, because a directory's children must go before path.delete() can remove
     * it; only the result for path itself is returned.
     */
    private static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    boolean isDeleted = file.delete();
                    Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, ManagerHelper.class,
                            file.getName() + " isDeleted: " + isDeleted);
                }
            }
        }
        return path.delete();
    }
    /**
     * Copies the four asset folders when config_res is newly created or its recorded version
     * differs from the running SDK version; otherwise nothing on disk changes.
     */
    static void copyConfigFiles() {

        File sdkConfigRootFile = new File(getConfigPath());
        boolean needCopy = true;
        if (!sdkConfigRootFile.exists()) {
            boolean isMkDir = sdkConfigRootFile.mkdirs();
            Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, ManagerHelper.class,
                    "create SDK config root dir: " + isMkDir);
        } else { // config folder exist, check version
            String existLibVersion = readVersionFile();
            needCopy = !InitialiseManager.getInstance().getSdkVersion().equals(existLibVersion);
            if (needCopy) { // rename SDK root folder to tmp and then delete it
                File toFile = new File(sdkConfigRootFile.getAbsolutePath() + "_tmp");

                // Moving the old tree aside frees the original path for the fresh copy, which
                // copyAssets recreates; if the rename fails, the tree is deleted where it stands.
                boolean isOk = sdkConfigRootFile.renameTo(toFile);
                boolean isDeleted = deleteDirectory(isOk ? toFile : sdkConfigRootFile);

                Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, ManagerHelper.class, "SDK dir isDeleted: " + isDeleted);
            }
        }

        if (needCopy) {
            Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, ManagerHelper.class, "SDK dir is copying...");

            File mapEngineConfigRootFile = new File(getMapEngineConfigPath());

            // copy all needed file once ONLY
            copyAssets("autosdk_config", sdkConfigRootFile.getPath());
            copyAssets("misc", sdkConfigRootFile.getPath());
            copyAssets("fonts", sdkConfigRootFile.getPath());
            // mapengine_config is a sibling directory that the mismatch branch above does not
            // delete, so its files are overwritten by name rather than cleared first.
            copyAssets("mapengine_config", mapEngineConfigRootFile.getPath());
        } else {
            Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, ManagerHelper.class, "SDK dir No need copy config");
        }
    }

    /**
     * Acts only when region differs from the stored one, e.g. stored 2 and region 5; with stored 2
     * and region 2 nothing is copied or saved. Saving afterwards makes a repeat call with the same
     * region a no-op.
     */
    static void copyRegionConfigFile(int region, String folder){
        if(getStoredRegion() != region) {
            File mapEngineConfigRootFile = new File(getMapEngineConfigPath());
            copyAssets(folder + "/mapengine_config", mapEngineConfigRootFile.getPath());
            saveRegion(region);
        }
    }

    /**
     * @return "" if the version config file does NOT exist or cannot be read,
     * otherwise the stored version
     */
    static String readVersionFile() {
        // Stays empty when the file is absent or loading throws; getProperty can replace it with
        // null when the file lacks the version key.
        String oldVersion = "";
        FileInputStream versionFileInputStream = null;
        try {
            File versionFile = new File(getLibraryVersionPath() + "/" + VERSION_FILE);
            if (versionFile.exists()) {
                versionFileInputStream = new FileInputStream(versionFile);
                Properties properties = new Properties();
                properties.load(versionFileInputStream);
                oldVersion = properties.getProperty(VERSION_FILE_KEY_VERSION);
                Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, ManagerHelper.class, "old config version: " + oldVersion);
            }

        } catch (IOException e) {
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "read version Failed", e);
        } finally {
            if (versionFileInputStream != null) {
                try {
                    versionFileInputStream.close();
                } catch (IOException e) {
                    Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "close stream Failed", e);
                }
            }
        }

        return oldVersion;
    }

    static void writeVersionFile() {
        FileOutputStream versionOutputStream = null;
        // Written as a single key=value line so that the Properties.load in readVersionFile reads
        // it back under the same key.
        String version = VERSION_FILE_KEY_VERSION + "=" + InitialiseManager.getInstance().getSdkVersion();

        try {
            // The directory is created first because FileOutputStream does not create missing
            // parent directories.
            File versionDir = new File(getLibraryVersionPath());
            if (!versionDir.exists()) {
                boolean isMkDirs = versionDir.mkdirs();
                Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, ManagerHelper.class,
                        "create version root dir: " + isMkDirs);
            }

            File versionFile = new File(versionDir.getAbsolutePath() + "/" + VERSION_FILE);
            // Replaces any existing version file instead of appending to it.
            versionOutputStream = new FileOutputStream(versionFile);
            versionOutputStream.write(version.getBytes("utf-8"));
            versionOutputStream.flush();
        } catch (IOException e) {
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "writeVersionFile Failed", e);
        } finally {
            if (versionOutputStream != null) {
                try {
                    versionOutputStream.close();
                } catch (IOException e) {
                    Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "close version file Failed", e);
                }
            }
        }
    }

    /**
     * Returns null, not an empty Properties, when the file is missing or cannot be read, so
     * callers must test for null.
     */
    static Properties loadConfigFile() {
        FileInputStream fis = null;
        Properties properties = null;

        try {
            File configFile = new File(getLibraryVersionPath() + "/" + CONFIG_FILE);
            if (configFile.exists()) {
                fis = new FileInputStream(configFile);
                Properties loadedProperties = new Properties();
                loadedProperties.load(fis);
                // Assigned only after load succeeds, so a failed read still returns null.
                properties = loadedProperties;
            }
        } catch (IOException e) {
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "load config file exception", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class,
                            "load config close file input stream exception", e);
                }
            }
        }
        return properties;
    }

    /**
     * Replaces the whole file with the given properties; Properties.store also writes a date
     * comment line before the entries.
     */
    static void storeConfigFile(Properties properties) {
        FileOutputStream fos = null;

        try {
            File configDir = new File(getLibraryVersionPath());
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            File configFile = new File(configDir.getAbsolutePath() + "/" + CONFIG_FILE);
            fos = new FileOutputStream(configFile);
            properties.store(fos, null);
            fos.flush();
        } catch (IOException e) {
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "store config file exception", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class,
                            "store config close output stream exception", e);
                }
            }
        }
    }

    static void makeWritableDir() {
        // The mkdirs result is ignored; it is false both on failure and when the directory already
        // exists.
        new File(getLibraryWritablePath()).mkdirs();
    }

    /**
     * Each path getter appends a fixed subfolder to the same base, so all of them move together if
     * the base changes.
     */
    static String getConfigPath() {
        return getExternalStorageDirectory() + "/config_res";
    }

    static String getMapEngineConfigPath() {
        return getExternalStorageDirectory() + "/mapengine_config";
    }

    static String getLibraryVersionPath() {
        return getExternalStorageDirectory() + "/sdk_version";
    }

    static String getLibraryWritablePath() {
        return getExternalStorageDirectory() + "/sdk_tmp";
    }

    /**
     * Prefers the app-specific external files directory. When that is unavailable, it falls back
     * to a fenvovel_arp folder under the shared storage root. The result has no trailing slash, so
     * callers append "/name".
     */
    static String getExternalStorageDirectory() {

        /**
         * Note that this method may return null if shared storage is not currently available.
         */
        File externalFile = InitialiseManager.getInstance().getContext().getExternalFilesDir("");

        String path = "";

        if (externalFile == null) { // compatible case with no SD card but internal storage
            externalFile = Environment.getExternalStorageDirectory();
            path = externalFile.getAbsolutePath() + "/fenvovel_arp";
        } else {
            path = externalFile.getAbsolutePath();
        }

        return path;
    }

    /**
     * Copies an asset folder tree to toPath. An entry whose name contains a dot is copied as a
     * file, and any other is treated as a subfolder and recursed into. For example, if listing
     * fonts gives a.ttf and extra, fonts/a.ttf is copied to toPath/a.ttf and the call recurses on
     * fonts/extra into toPath/extra.
     */
    private static void copyAssets(String fromPath, String toPath) {
        final int BUFFER_SIZE = 16 * 1024;

        InputStream is = null;
        OutputStream out = null;

        try {
            File toPathDirectory = new File(toPath);
            if (!toPathDirectory.exists()) {
                toPathDirectory.mkdirs();
            }

            // AssetManager.list returns only entry names, so each one is joined back onto fromPath
            // before it is opened.
            String[] assetNames = InitialiseManager.getInstance().getContext().getAssets().list(fromPath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            for (String assetName : assetNames) {
                if (assetName.contains(".")) { // names with a dot are treated as files
                    is = InitialiseManager.getInstance().getContext().getAssets().open(fromPath + "/" + assetName);
                    try {
                        // Opening with append false truncates an existing file of the same name.
                        out = new FileOutputStream(toPath + "/" + assetName, false);
                    } catch (FileNotFoundException e) {
                        Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "copy assets", e);
                        // Returning here skips the remaining entries at this level; the finally
                        // block still closes the asset stream already opened.
                        return;
                    }
                    while ((read = is.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Streams are closed after each file, so the finally block only deals with the
                    // pair left open when a copy fails partway.
                    is.close();
                    out.flush();
                    out.close();
                } else {
                    File outFile = new File(toPath + "/" + assetName);
                    outFile.mkdir();
                    copyAssets(fromPath + "/" + assetName, outFile.getPath());
                }
            }
        } catch (Throwable e) {
            // Any failure, including one from list, is logged and ends this call, so the entries
            // after it are not copied. A failure inside a recursive call is caught there, and the
            // parent carries on with its next entry.
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class, "copy assets", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class,
                            "copy assets input stream close exception", e);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, ManagerHelper.class,
                            "copy assets output stream close exception", e);
                }
            }
        }
    }

}
