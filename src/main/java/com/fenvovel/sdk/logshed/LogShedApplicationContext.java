/*
 * Builds the ServiceContext attached to LogShed platform-service calls, from one lazily created
 * process-wide instance. getInstance uses double-checked locking on a volatile field. The
 * application context, made of the API key and a signature built from the key and secret, and the
 * device context, made of the Android device UUID, are built on the first getServiceContext call
 * and cached in the shared serviceContext. Each call then returns a new ServiceContext that shares
 * those two cached objects and carries newly built transaction, request and network contexts.
 */
package com.fenvovel.sdk.logshed;

import com.fenvovel.foundation.util.ApplicationSignature;
import com.fenvovel.foundation.vo.ApplicationContext;
import com.fenvovel.foundation.vo.DeviceContext;
import com.fenvovel.foundation.vo.InternetConnectionType;
import com.fenvovel.foundation.vo.NetworkContext;
import com.fenvovel.foundation.vo.RequestContext;
import com.fenvovel.foundation.vo.ServiceContext;
import com.fenvovel.foundation.vo.TransactionContext;
import com.fenvovel.sdk.map.InitialiseManager;

import java.util.UUID;

/**
 * <p>Provides an application context for Fenvovel Platform Services calls.</p>
 *
 */
class LogShedApplicationContext {

    /**
     * Used as both the transaction name and the request name, so every context built here is
     * tagged the same way.
     */
    private static final String LOGSHED_CONTEXT_NAME = "LogShed";

    private ServiceContext serviceContext;

    /**
     * volatile so that a thread which sees a non-null instance outside the lock also sees the
     * fields set by its constructor.
     */
    private static volatile LogShedApplicationContext instance;

    private LogShedApplicationContext() {
        serviceContext = new ServiceContext();
    }

    public static LogShedApplicationContext getInstance() {
        if (instance == null) {
            synchronized (LogShedApplicationContext.class) {
                if (instance == null) {
                    instance = new LogShedApplicationContext();
                }
            }
        }
        return instance;
    }

    /**
     * Retrieves the application context.
     *
     * @return the application context for the current user.
     */
    public ServiceContext getServiceContext() {
        // Filled only while null, so once set the cached parts are reused; a later change of key,
        // secret or device UUID is not picked up by this instance.
        if (serviceContext.getApplicationContext() == null) {
            serviceContext.setApplicationContext(getApplicationContext());
        }

        if (serviceContext.getDeviceContext() == null) {
            serviceContext.setDeviceContext(getDeviceContext());
        }

        // Each call gets a context of its own, so concurrent callers keep their own ids. Transaction,
        // request and network contexts are rebuilt on each call, so every call carries fresh
        // UUIDs, current timestamps and current connectivity.
        ServiceContext callContext = new ServiceContext();
        callContext.setApplicationContext(serviceContext.getApplicationContext());
        callContext.setDeviceContext(serviceContext.getDeviceContext());
        callContext.setTransactionContext(getTransactionContext());
        callContext.setRequestContext(getRequestContext());
        callContext.setNetworkContext(getNetworkContext());

        return callContext;
    }

    /**
     * A new random UUID and the current time are taken on each call, so two calls made a
     * millisecond apart get different ids and timestamps.
     */
    private TransactionContext getTransactionContext() {
        TransactionContext tc = new TransactionContext();
        tc.setTransactionId(UUID.randomUUID().toString());
        tc.setTransactionName(LOGSHED_CONTEXT_NAME);
        tc.setTransactionTimestamp(System.currentTimeMillis());

        return tc;
    }

    private RequestContext getRequestContext() {
        RequestContext rc = new RequestContext();
        rc.setRequestId(UUID.randomUUID().toString());
        rc.setRequestName(LOGSHED_CONTEXT_NAME);
        rc.setRequestTimestamp(System.currentTimeMillis());

        return rc;
    }

    /**
     * Order matters: Wi-Fi is chosen over cellular when both report connected. If a network is
     * connected but is neither, no connection type is set on the returned context.
     */
    private NetworkContext getNetworkContext() {
        NetworkContext nc = new NetworkContext();

        if (LogShedUtils.isWiFiConnected()) {
            nc.setConnectionType(InternetConnectionType.Wifi);
        } else if (LogShedUtils.isMobileConnected()) {
            nc.setConnectionType(InternetConnectionType.Cellular);
        } else if (!LogShedUtils.isNetworkConnected()) {
            nc.setConnectionType(InternetConnectionType.Offline);
        }

        return nc;
    }

    private DeviceContext getDeviceContext() {
        DeviceContext deviceContext = new DeviceContext();
        deviceContext.setDeviceUid(LogShedUtils.getAndroidDeviceUUID());

        return deviceContext;
    }

    /**
     * Reads the key and secret from InitialiseManager's settings, so those settings must be
     * available by the first getServiceContext call. The key is set as the application id, and
     * only the generated signature is set, not the secret itself.
     */
    private ApplicationContext getApplicationContext() {
            ApplicationContext appContext = new ApplicationContext();
        String appKey = InitialiseManager.getInstance().getInitialiseSettings().getApiKey();
        String appSecret = InitialiseManager.getInstance().getInitialiseSettings().getSecretApiKey();
        appContext.setApplicationId(appKey);
        appContext.setApplicationSignature(ApplicationSignature.generateSignature(appKey, appSecret));
        return appContext;
    }
    
}
