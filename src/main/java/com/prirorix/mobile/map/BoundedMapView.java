/*
 * Map view that keeps scrolling inside an optional geographic box. setScrollableAreaLimit stores
 * the box as a pixel rectangle at MAXIMUM_ZOOMLEVEL. scrollTo then wraps x around the world width
 * and clamps y. It scales that rectangle to the current zoom and clamps to it, and only then
 * scrolls and notifies the listener. computeScroll passes the scroller's animated positions
 * through the same scrollTo, so flings obey the limit too.
 */
package com.prirorix.mobile.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.Scroller;

import microsoft.mappoint.TileSystem;

import org.osmdroid.ResourceProxy;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;

public class BoundedMapView extends MapView{

    protected BoundingBoxE6 box;
    /**
     * Limit in pixels at MAXIMUM_ZOOMLEVEL, with its origin at the world centre; null means
     * scrolling has no limit.
     */
    protected Rect mScrollableAreaLimit;

    public BoundedMapView(final Context context, final ResourceProxy resourceProxy, final MapTileProviderBase aTileProvider) {
        super(context, aTileProvider.getTileSource().getTileSizePixels(), resourceProxy, aTileProvider);
    }

    public BoundedMapView(final Context context, final int tileSizePixels, final ResourceProxy resourceProxy, final MapTileProviderBase aTileProvider) {
        super(context, tileSizePixels, resourceProxy, aTileProvider);
    }

    @Override
    public void setScrollableAreaLimit(final BoundingBoxE6 bb) {

        final int worldSize_2 = TileSystem.MapSize(MAXIMUM_ZOOMLEVEL) / 2;

        if (bb == null) {
            mScrollableAreaLimit = null;
        } else {
            final Point upperLeft = TileSystem.LatLongToPixelXY(((double)bb.getLatNorthE6()) / 1E6, ((double)bb.getLonWestE6()) / 1E6, MAXIMUM_ZOOMLEVEL, null);
            // Subtracting half the world size moves the pixel origin from the top-left corner to
            // the map centre, which matches the coordinates scrollTo works in.
            upperLeft.offset(-worldSize_2, -worldSize_2);
            final Point lowerRight = TileSystem.LatLongToPixelXY(((double)bb.getLatSouthE6()) / 1E6, ((double)bb.getLonEastE6()) / 1E6, MAXIMUM_ZOOMLEVEL, null);
            lowerRight.offset(-worldSize_2, -worldSize_2);

            mScrollableAreaLimit = new Rect(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        final int worldSize_2 = TileSystem.MapSize(getZoomLevel(true)) / 2;

        // x wraps by whole world widths: with worldSize_2 = 512, x = 1300 becomes 276. y never
        // wraps and is only clamped.
        while (x < -worldSize_2)
            x += worldSize_2 * 2;
        while (x > worldSize_2)
            x -= worldSize_2 * 2;
        if (y < -worldSize_2)
            y = -worldSize_2;
        if (y > worldSize_2)
            y = worldSize_2;

        if (mScrollableAreaLimit != null) {
            // Adjust for requested zoom level
            final int z = MAXIMUM_ZOOMLEVEL - getZoomLevel();
            // Each zoom step halves pixel sizes, so shifting right by z scales the limit down:
            // with z = 3, a left edge of -4096 becomes -512.
            final int left = mScrollableAreaLimit.left >> z;
            final int top = mScrollableAreaLimit.top >> z;
            final int right = mScrollableAreaLimit.right >> z;
            final int bottom = mScrollableAreaLimit.bottom >> z;

            // Clamp the scroll position to the scrollable area
            if (x < left)
                x = left;
            else if (x > right)
                x = right;
            if (y < top)
                y = top;
            else if (y > bottom)
                y = bottom;
        }

        super.scrollTo(x, y);

        // The listener gets the position after wrapping and clamping, not the one requested.
        if (mListener != null) {
            final ScrollEvent event = new ScrollEvent(this, x, y);
            mListener.onScroll(event);
        }
    }

    @Override
    public void computeScroll() {
        final Scroller mScroller = getScroller();
        int mZoomLevel = getZoomLevel(false);
        // This runs only while the scroller reports an offset. When the scroller has finished, the
        // zoom is set to the current level. Otherwise a step is applied only if getZoomLevel() and
        // getZoomLevel(false) agree.
        if (mScroller.computeScrollOffset()) {
            if (mScroller.isFinished()) {
                getController().setZoom(mZoomLevel);
            } else {
                int targetZoomLevel = getZoomLevel();
                if (targetZoomLevel == mZoomLevel) {
                    scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                }
            }
            postInvalidate();
        }
    }
}
