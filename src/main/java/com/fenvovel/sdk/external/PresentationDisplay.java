/*
 * Shows a full-screen TextureView on the display of the selected live-video media route and passes
 * its surface events to a listener supplied by the caller. showExternalDisplay first dismisses any
 * earlier presentation, then looks up the route. If the route exposes a presentation display, it
 * creates a TexturePresentation, which builds the view in onCreate and attaches the listener. The
 * single presentation field is the only shared state, and dismissExternalDisplay clears it, so
 * repeated show and dismiss calls leave at most one window open.
 */
package com.fenvovel.sdk.external;

import android.app.Presentation;
import android.content.Context;
import android.media.MediaRouter;
import android.os.Bundle;
import android.view.Display;
import android.view.TextureView;
import android.view.WindowManager;

/**
 * This class is used to support external display.
 */
public class PresentationDisplay {
    /**
     * Null whenever nothing is showing; it is set only after a presentation display was found.
     */
    private Presentation presentation;
    private Context presentationContext;

    public PresentationDisplay(Context presentationContext) {
        this.presentationContext = presentationContext;
    }

    /**
     * Dismisses any presentation shown before, so at most one is showing. Shows a new one only when
     * the selected live-video route exposes a presentation display. Otherwise nothing is shown and
     * the listener never receives surface events.
     */
    public void showExternalDisplay(TextureView.SurfaceTextureListener listener) {
        dismissExternalDisplay();
        MediaRouter mediaRouter = (MediaRouter) presentationContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);

        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        if (route != null) {
            Display presentationDisplay = route.getPresentationDisplay();
            if (presentationDisplay != null) {
                presentation = new TexturePresentation(presentationContext, presentationDisplay, listener);
                presentation.show();
            }
        }
    }

    public void dismissExternalDisplay() {
        if (presentation != null) {
            presentation.dismiss();
            // Cleared so that a second dismiss call does nothing.
            presentation = null;
        }
    }

    class TexturePresentation extends Presentation {
        private TextureView.SurfaceTextureListener listener;
        public TexturePresentation(Context context, Display display, TextureView.SurfaceTextureListener listener) {
            super(context, display);
            this.listener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextureView textureView = new TextureView(getContext());
            // MATCH_PARENT in both directions makes the texture fill the whole external display.
            textureView.setLayoutParams(new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            // Set before setContentView, so the listener is already in place when the view gets
            // its surface.
            textureView.setSurfaceTextureListener(this.listener);
            setContentView(textureView);
        }
    }
}
