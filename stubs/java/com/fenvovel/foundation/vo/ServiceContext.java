// Stand-in for the maker's foundation library (not available): the contexts sent with a request.
package com.fenvovel.foundation.vo;

public class ServiceContext {
    private ApplicationContext applicationContext;
    private DeviceContext deviceContext;
    private TransactionContext transactionContext;
    private RequestContext requestContext;
    private NetworkContext networkContext;

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public DeviceContext getDeviceContext() {
        return deviceContext;
    }

    public void setDeviceContext(DeviceContext deviceContext) {
        this.deviceContext = deviceContext;
    }

    public TransactionContext getTransactionContext() {
        return transactionContext;
    }

    public void setTransactionContext(TransactionContext transactionContext) {
        this.transactionContext = transactionContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public NetworkContext getNetworkContext() {
        return networkContext;
    }

    public void setNetworkContext(NetworkContext networkContext) {
        this.networkContext = networkContext;
    }
}
