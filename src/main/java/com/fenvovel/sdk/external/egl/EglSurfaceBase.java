package com.fenvovel.sdk.external.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL window surface of an EglCore. Holds at most one surface at a time: release the old one
 * before creating the next.
 */
public class EglSurfaceBase {

    protected EglCore eglCore;

    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * Creates the window surface for a Surface or a SurfaceTexture.
     *
     * @throws IllegalStateException when a surface is already held
     */
    public void createWindowSurface(Object surface) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Makes the context and this surface current on the calling thread. Without a surface the
     * context is bound with no surface.
     */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Posts the frame. False when there is no surface or EGL refused it.
     */
    public boolean swapBuffers() {
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        return eglCore.swapBuffers(eglSurface);
    }

    /**
     * Presentation time of the next frame, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.setPresentationTime(eglSurface, nsecs);
        }
    }

    /**
     * Destroys the window surface, if any. The Surface or SurfaceTexture itself stays with its
     * owner.
     */
    public void releaseEglSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
