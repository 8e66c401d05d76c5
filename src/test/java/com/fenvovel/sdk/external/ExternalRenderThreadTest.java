/*
 * Drives the SDK render thread through ExternalDisplayManager and watches it through the MapEngine
 * singleton's frame counter, render-thread reference and context flag. Rendering goes either onto
 * a 320×240 Surface wrapping a SurfaceTexture or onto a Robolectric external display. The render
 * thread changes that state on its own schedule, so waitFor polls for it. tearDown always stops
 * rendering and joins the thread, so no render thread outlives its test.
 */
package com.fenvovel.sdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The render thread on a Surface or an external display, started and driven through
 * ExternalDisplayManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalRenderThreadTest {
    /**
     * Both are process-wide singletons, so state such as the frame counter carries over from one
     * test to the next.
     */
    private final ExternalDisplayManager manager = ExternalDisplayManager.getInstance();
    private final MapEngine engine = MapEngine.getInstance();
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private final Surface surface = new Surface(surfaceTexture);

    @After
    public void tearDown() throws InterruptedException {
        // Taken before stopping, because stop clears the engine's render-thread reference (the
        // stop test asserts null); it is null when a test never started rendering.
        RenderThread thread = engine.getRenderThread();
        manager.stopRenderingOnExternalDisplay();
        if (thread != null) {
            // A bounded join: a thread that does not exit ends the wait after five seconds instead
            // of hanging the run.
            thread.join(5000);
        }
        // the app owns the surface
        surface.release();
        surfaceTexture.release();
    }

    private RenderThread startOnSurface() {
        manager.startRenderOnExternalDisplay(surface, 320, 240);
        return engine.getRenderThread();
    }

    /**
     * Checks the condition before the clock, so a condition that already holds returns at once;
     * otherwise it polls every 10 ms and returns false after five seconds, letting assertTrue fail
     * instead of blocking.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    @Test
    public void startOnSurfaceRendersFrames() throws InterruptedException {
        // Growth is measured from the current count because the counter is never reset between
        // tests; more than ten new frames shows continuous rendering rather than a single frame.
        long before = engine.getRenderedFrameCount();
        startOnSurface();
        assertTrue(waitFor(() -> engine.getRenderedFrameCount() > before + 10));
        assertFalse(engine.isEngineContextReleased());
    }

    @Test
    public void customViewIsDrawnOverTheFrames() throws InterruptedException {
        AtomicInteger draws = new AtomicInteger();
        View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A fixed 80×40 size gives the view a non-empty area whatever measure specs it is
                // handed.
                setMeasuredDimension(80, 40);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                draws.incrementAndGet();
            }
        };
        startOnSurface();
        manager.addCustomViewToMap(view, 160, 80);
        // A draw count above zero shows the render thread laid the view over its frames; the
        // atomic counter carries the count across threads.
        assertTrue(waitFor(() -> draws.get() > 0));
    }

    @Test
    public void pauseStopsFramesAndResumeRestartsThem() throws InterruptedException {
        startOnSurface();
        assertTrue(waitFor(() -> engine.getRenderedFrameCount() > 0));

        manager.pauseRenderOnExternalDisplay();
        // lets the frame in flight finish
        Thread.sleep(100);
        long paused = engine.getRenderedFrameCount();
        // Another 200 ms with the count unchanged shows that no frame was rendered while paused.
        Thread.sleep(200);
        assertEquals(paused, engine.getRenderedFrameCount());

        manager.resumeRenderOnExternalDisplay();
        assertTrue(waitFor(() -> engine.getRenderedFrameCount() > paused));
    }

    @Test
    public void resumeKeepsOnePresentationAndStopDismissesIt() throws InterruptedException {
        // an external display has the presentation flag, so the live-video route presents on it
        ShadowDisplayManager.addDisplay("w640dp-h480dp", Display.TYPE_EXTERNAL);
        manager.startRenderOnExternalDisplay(RuntimeEnvironment.getApplication(), 640, 480);
        RenderThread thread = engine.getRenderThread();
        // Pause and resume must reuse the presentation rather than show a second one, hence
        // exactly one dialog still showing.
        manager.pauseRenderOnExternalDisplay();
        manager.resumeRenderOnExternalDisplay();
        assertEquals(1, showingPresentations());

        manager.stopRenderingOnExternalDisplay();
        thread.join(5000);
        assertEquals(0, showingPresentations());
    }

    private static long showingPresentations() {
        // ShadowDialog remembers every dialog shown; the isShowing filter leaves out those already
        // dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @Test
    public void stopEndsTheThreadAndReleasesEglAndTheEngineContext() throws InterruptedException {
        RenderThread thread = startOnSurface();
        assertTrue(waitFor(() -> engine.getRenderedFrameCount() > 0));

        manager.stopRenderingOnExternalDisplay();
        thread.join(5000);

        assertFalse(thread.isAlive());
        assertNull(engine.getRenderThread());
        assertTrue(engine.isEngineContextReleased());
        assertTrue("EGL released, then the thread logs its exit", exitLogged());
    }

    @Test
    public void stopWhilePausedEndsTheThread() throws InterruptedException {
        RenderThread thread = startOnSurface();
        manager.pauseRenderOnExternalDisplay();
        // Gives the thread time to settle into its paused state, so stop has to wake a waiting
        // thread; otherwise the join times out and isAlive stays true.
        Thread.sleep(100);

        manager.stopRenderingOnExternalDisplay();
        thread.join(5000);

        assertFalse(thread.isAlive());
        assertTrue(engine.isEngineContextReleased());
    }

    private static boolean exitLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RenderThread")) {
            if ("Exit render thread!".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
