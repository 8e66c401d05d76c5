package com.fenvovel.sdk.map;

import android.content.Context;
import android.text.TextUtils;

import com.fenvovel.arp.sdk.jni.AutoSdkConnectionDelegateJNI;
import com.fenvovel.arp.sdk.jni.AutoSdkNavigationServiceJNI;
import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.sdk.exception.InitialiseException;
import com.fenvovel.sdk.logging.Log;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.controller.RouteAndNavigationNotifier;
import com.fenvovel.sdk.network.NetworkConnectivityManager;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Starts and ends the SDK. {@link #initialise} checks the settings, copies the bundled config to
 * storage, connects the navigation engine to the SDK's callback and network delegate and starts
 * it; the engine's answer reaches every {@link InitialiseStatusListener}.
 */
public class InitialiseManager {
    private static final String SDK_VERSION = "1.0.0";

    private static InitialiseManager instance;

    private final RouteAndNavigationNotifier routeAndNavigationNotifier = new RouteAndNavigationNotifier();
    private final CopyOnWriteArraySet<InitialiseStatusListener> initialiseStatusListeners = new CopyOnWriteArraySet<>();
    private Context context;
    private InitialiseSettings initialiseSettings;
    private volatile boolean sdkInitialized;

    private InitialiseManager() {
        // Heard first, so the SDK counts as initialised when the app's listeners hear the result.
        initialiseStatusListeners.add(new InitialiseStatusListener() {
            @Override
            public void onInitialised(SdkInitialization sdkInitialization) {
                sdkInitialized = sdkInitialization.getInitStatus() == SdkInitialization.InitStatus.Successful;
            }
        });
    }

    public static synchronized InitialiseManager getInstance() {
        if (instance == null) {
            instance = new InitialiseManager();
        }
        return instance;
    }

    /**
     * Starts the SDK; the result arrives through {@link InitialiseStatusListener#onInitialised}.
     *
     * @throws InitialiseException when the settings, either API key or the map data path are missing
     */
    public void initialise(Context context, InitialiseSettings settings) {
        if (settings == null) {
            throw new InitialiseException(InitialiseException.EXCEPTION_INITIALISE_SETTINGS_NOT_SET);
        }
        if (TextUtils.isEmpty(settings.getApiKey())) {
            throw new InitialiseException(InitialiseException.EXCEPTION_API_KEY_NOT_SET);
        }
        if (TextUtils.isEmpty(settings.getSecretApiKey())) {
            throw new InitialiseException(InitialiseException.EXCEPTION_SECRET_API_KEY_NOT_SET);
        }
        if (TextUtils.isEmpty(settings.getMapDataPath())) {
            throw new InitialiseException(InitialiseException.EXCEPTION_MAP_DATA_PATH_NOT_SET);
        }
        this.context = context.getApplicationContext();
        this.initialiseSettings = settings;

        if (ManagerHelper.checkNeedUpdateStorageFiles()) {
            ManagerHelper.copyConfigFiles();
            ManagerHelper.writeVersionFile();
        }
        if (settings.getRegion() != InitialiseSettings.NO_REGION) {
            ManagerHelper.copyRegionConfigFile(settings.getRegion(), settings.getRegionConfigFolder());
        }
        ManagerHelper.makeWritableDir();

        Log.log(LogEnum.LogPriority.info, Log.MODULE_SDK, InitialiseManager.class,
                "starting SDK %s with map data %s", SDK_VERSION, settings.getMapDataPath());
        AutoSdkNavigationServiceJNI.getInstance().registerCallback(routeAndNavigationNotifier);
        AutoSdkConnectionDelegateJNI.getInstance().registerDelegate(NetworkConnectivityManager.getInstance());
        AutoSdkNavigationServiceJNI.getInstance().start(settings.getMapDataPath(), ManagerHelper.getConfigPath(),
                settings.getDefaultLat(), settings.getDefaultLon());
    }

    /**
     * Ends the SDK: a running navigation stops as {@link NavigationManager#stopNavigation} stops
     * it, then the engine stops. The manager keeps its context and listeners, so work still queued
     * finishes, and a later {@link #initialise} starts the SDK again.
     */
    public void release() {
        if (NavigationManager.getInstance().getNavigationData().isNavigationStarted()) {
            NavigationManager.getInstance().stopNavigation();
        }
        AutoSdkNavigationServiceJNI.getInstance().stop();
        sdkInitialized = false;
    }

    public Context getContext() {
        return context;
    }

    public InitialiseSettings getInitialiseSettings() {
        return initialiseSettings;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public boolean isSDKInitialized() {
        return sdkInitialized;
    }

    public RouteAndNavigationNotifier getRouteAndNavigationNotifier() {
        return routeAndNavigationNotifier;
    }

    public CopyOnWriteArraySet<InitialiseStatusListener> getInitialiseStatusListeners() {
        return initialiseStatusListeners;
    }

    public void addInitialiseStatusListener(InitialiseStatusListener listener) {
        initialiseStatusListeners.add(listener);
    }

    public void removeInitialiseStatusListener(InitialiseStatusListener listener) {
        initialiseStatusListeners.remove(listener);
    }
}
