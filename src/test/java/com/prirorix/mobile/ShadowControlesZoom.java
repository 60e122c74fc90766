/*
 * Robolectric runs these two @Implementation methods in place of the framework's setters once the
 * shadow is registered, so the enabled flag passed in is dropped. Every other method of the
 * controller keeps the parent shadow's behaviour.
 */
package com.prirorix.mobile;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's shadow of ZoomButtonsController leaves its zoom controls null, and osmdroid's MapView
 * enables and disables them on every zoom change: these two calls do nothing here, as with no
 * controls on the screen. Registered in robolectric.properties.
 */
@Implements(ZoomButtonsController.class)
public class ShadowControlesZoom extends ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
