// Stand-in for the maker's GL map renderer (not available): a resource request the renderer runs;
// requestDelegate returns the resource's bytes, or null when there are none.
package com.fenvovel.map.engine;

public abstract class AbstractGLMapResourceJob {

    protected String uri;
    protected int proxyId;

    public AbstractGLMapResourceJob(String uri, int proxyId) {
        this.uri = uri;
        this.proxyId = proxyId;
    }

    public String getUri() {
        return uri;
    }

    public abstract byte[] requestDelegate();
}
