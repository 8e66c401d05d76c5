package com.fenvovel.sdk.external;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.fenvovel.sdk.external.egl.EglCore;
import com.fenvovel.sdk.external.egl.EglSurfaceBase;

/**
 * This class is used to adjust separated render output to different screen views.
 */
class RenderThread extends Thread {
    // Surface texture for external display
    private SurfaceTexture androidSurfaceTexture;
    // Extra display created for external view
    private PresentationDisplay extraDisplay;
    // Lock used for thread safe of pause and resume thread
    private final Object pauseLock = new Object();
    // Presentation size
    private int presentationWidth;
    private int presentationHeight;

    private EglCore eglCore;
    private EglSurfaceBase eglSurface;

    private GLRenderer glRenderer;
    private volatile boolean eglSurfaceIsCurrent;
    private boolean showOverlayView;
    private volatile boolean renderThreadStopped;
    private volatile long lastFrameTime = SystemClock.elapsedRealtime();
    private volatile boolean currentThreadPaused;

    /**
     * Constructs a render thread using external display and use SurfaceTextureListener to get callbacks about the surface
     * @param presentationContext a reference of context
     * @param presentationWidth the width of presentation
     * @param presentationHeight the height of presentation
     */
    public RenderThread(Context presentationContext, int presentationWidth, int presentationHeight) {
        // presentationListener is a field initializer, so it is already set here. The callback
        // checks eglSurface for null in case the texture arrives before the eglSurface assignment
        // below.
        extraDisplay = new PresentationDisplay(presentationContext);
        extraDisplay.showExternalDisplay(presentationListener);
        this.presentationWidth = presentationWidth;
        this.presentationHeight = presentationHeight;
        eglCore = new EglCore();
        eglSurface = new EglSurfaceBase(eglCore);
    }

    /**
     * Constructs a render thread using external surface.
     * @param externalSurface External surface
     * @param externalSurfaceWidth the width of presentation
     * @param externalSurfaceHeight the height of presentation
     */
    public RenderThread(Surface externalSurface, int externalSurfaceWidth, int externalSurfaceHeight) {
        presentationWidth = externalSurfaceWidth;
        presentationHeight = externalSurfaceHeight;
        eglCore = new EglCore();
        eglSurface = new EglSurfaceBase(eglCore);
        // Uses the same release-then-create order as onSurfaceTextureAvailable, so only one window
        // surface is held at a time.
        eglSurface.releaseEglSurface();
        eglSurface.createWindowSurface(externalSurface);
        // Makes run() call makeCurrent on the render thread before drawing the first frame.
        eglSurfaceIsCurrent = false;
    }

    /**
     * The renderer is built only on the first call. Later calls only turn drawing back on and
     * ignore the new view and sizes.
     */
    public void addOverlayView(View view, int width, int height) {
        if (glRenderer == null) {
            glRenderer = new GLRenderer(width, height, presentationWidth, presentationHeight, view);
        }
        showOverlayView = true;
    }

    /**
     * Keeps the renderer, so a later addOverlayView shows the same view again.
     */
    public void removeOverlayView() {
        showOverlayView = false;
    }

    /**
     * The SurfaceTextureListener that receives the events associated with the TextureView presentation.
     */
    private TextureView.SurfaceTextureListener presentationListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (eglSurface != null && surfaceTexture != null) {
                androidSurfaceTexture = surfaceTexture;

                // Swapped between frames: run() draws a frame holding the same lock.
                synchronized (eglSurface) {
                    eglSurface.releaseEglSurface();
                    eglSurface.createWindowSurface(androidSurfaceTexture);

                    // The surface was created on the UI thread but must be made current on the
                    // render thread. Clearing the flag makes run() do that before the next frame.
                    eglSurfaceIsCurrent = false;
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            // Uses the size given at construction, not the width and height passed to this
            // callback.
            MapEngine.getInstance().changeExternalViewSize(0, 0, presentationWidth, presentationHeight);
            if (glRenderer != null && glRenderer.getViewContent() != null) {
                glRenderer.setViewSize(presentationWidth, presentationHeight);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            androidSurfaceTexture = null;
            if (eglSurface != null) {
                synchronized (eglSurface) {
                    eglSurface.releaseEglSurface();
                }
            }
            // Returning true lets TextureView release the SurfaceTexture; a resumed presentation
            // brings a new one.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    @Override
    public void run() {
        while (!renderThreadStopped) {
            try {
                // Waits until resumeRenderThread or stopRenderThread clear the flag and call
                // notifyAll. An interrupt is only logged, and the loop goes on to render.
                if (currentThreadPaused) {
                    synchronized (pauseLock) {
                        try {
                            // Checked again under the lock: a resume between the check above and
                            // this wait would otherwise be missed and leave the thread waiting.
                            if (currentThreadPaused) pauseLock.wait();
                        } catch (InterruptedException ex) {
                            Log.d(this.getClass().getSimpleName(), "Interrupted exception", ex);
                        }
                    }
                }

                MapEngine.getInstance().handleExternalScreenRenderingEvent();

                long currentTime = SystemClock.uptimeMillis();
                float deltaTime = currentTime - lastFrameTime;
                // Clamped so render never gets a negative step. The field starts from
                // elapsedRealtime, which is never below uptimeMillis, so the first frame gets 0.
                deltaTime = (deltaTime < 0f) ? 0f : deltaTime;
                lastFrameTime = currentTime;

                if (eglSurface != null) {
                    synchronized (eglSurface) {
                        if (!eglSurfaceIsCurrent) {
                            eglSurface.makeCurrent();
                            eglSurfaceIsCurrent = true;
                        }

                        // Milliseconds to seconds, e.g. 16 ms becomes 0.016.
                        MapEngine.getInstance().render(deltaTime / 1000f);
                        eglSurface.setPresentationTime(System.nanoTime());

                        if (showOverlayView) {
                            // glRenderer is non-null here, because showOverlayView is only set after
                            // addOverlayView has created it.
                            glRenderer.draw();
                        }

                        eglSurface.swapBuffers();
                    }
                }
            } catch (Throwable throwable) {
                // Any failure in one frame is logged and the loop continues, so only
                // stopRenderThread ends the thread.
                Log.d(this.getClass().getSimpleName(), "Render thread throws exception", throwable);
            }
        }

        // Cleanup runs on this thread after the loop, where the EGL context was current. The JNI
        // GL context is released before the EGL objects.
        MapEngine.getInstance().releaseGLEngineJNIContext();
        destroysEGLSurface();
        Log.d(this.getClass().getSimpleName(), "Exit render thread!");
    }

    public void pauseRenderThread() {
        Log.d(this.getClass().getSimpleName(), "Render thread is paused");
        currentThreadPaused = true;
    }

    public void resumeRenderThread() {
        Log.d(this.getClass().getSimpleName(), "Render thread is resumed");

        // Only acts when paused. The presentation is replaced by a new one, whose surface arrives
        // through presentationListener.
        if (currentThreadPaused) {
            if (extraDisplay != null) {
                extraDisplay.showExternalDisplay(presentationListener);
            }

            currentThreadPaused = false;
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Only flags the loop to stop and wakes it if paused. The thread may finish its current frame
     * before exiting, and EGL release happens in run().
     */
    public void stopRenderThread() {
        if (extraDisplay != null) {
            extraDisplay.dismissExternalDisplay();
        }

        if (currentThreadPaused) {
            currentThreadPaused = false;
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        renderThreadStopped = true;
        Log.d(this.getClass().getSimpleName(), "Render thread is shut down on " + this);
    }

    private void destroysEGLSurface() {
        if (eglCore != null) {
            // The context is detached from this thread before the core is released.
            eglCore.makeNothingCurrent();
            eglCore.release();
        }

        if (eglSurface != null) {
            eglSurface.releaseEglSurface();
        }
    }
}
