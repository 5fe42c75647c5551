/*
 * Builds Path objects for icon and shape outlines and memoises them in one process-wide concurrent
 * map. Each builder packs its inputs and its own tag, 1 to 4, into a long key. It returns the
 * cached path on a hit; otherwise it builds a path and stores it with putIfAbsent. Callers receive
 * the stored instances themselves, so they share them.
 */
package app.selection.ui;

import android.content.ComponentCallbacks2;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import zendevex.zendevex.MyApp;

import java.util.concurrent.ConcurrentHashMap;

import app.contacts.ui.CallNotificationHelper;
import app.dialer.AccountUtils;
import app.dialer.ImageCache;

// Cached paths are keyed with a tag in the low three bits
public abstract class PathCache implements ComponentCallbacks2 {
    public static final ConcurrentHashMap pathCache;

    static {
        // Class loading also registers a new ImageCache with the application for component
        // callbacks, before the map is created.
        ImageCache imageCache = new ImageCache();

        MyApp.instance.registerComponentCallbacks(imageCache);

        pathCache = new ConcurrentHashMap(5, 0.9f);
    }

    public static Path buildSquirclePath(float size, double exponent, int[] iconShape, int cornerRadius) {
        int shapeKey = iconShape[1];

        // The corner radius starts at bit 48, the raw float bits of size fill bits 10 to 41,
        // iconShape[1] starts at bit 3, and tag 1 sits in the lowest bits.
        long cacheKey = ((long)cornerRadius << 48) | ((long) Float.floatToIntBits(size) << 10) | ((long) shapeKey << 3) | 1L;

        ConcurrentHashMap cache = pathCache;
        Path cached = (Path) cache.get(cacheKey);

        if (cached != null) {
            return cached;
        }

        Path path = new Path();
        // Reserves room for the moveTo plus 158 lineTo points, since the angles 0, 0.04, ..., 6.28
        // all stay below 2π.
        path.incReserve(159);
        float halfEdge = (size - ((float) cornerRadius));
        // offset works out to size, so the outline is centred at (size, size) with radius size -
        // cornerRadius. For size 24 and radius 4, it spans 4 to 44 on each axis.
        float offset = halfEdge + cornerRadius;

        // Starts at the angle-0 point, where x is 1 and y is 0.
        path.moveTo(offset + halfEdge, offset);

        // Superellipse outline sampled around the full circle
        for (double angle = 0.0; angle <= 6.283185307179586; angle += 0.04) {
            double cosVal = Math.cos(angle);
            // Takes the signed power 2/exponent of the cosine: exponent 2 gives a plain circle,
            // and larger exponents push the outline toward a square.
            double xCoord = Math.signum(cosVal) * Math.pow(Math.abs(cosVal), 2.0 / exponent);

            double sinVal = Math.sin(angle);

            double yCoord = Math.signum(sinVal) * Math.pow(Math.abs(sinVal), 2.0 / exponent);

            path.lineTo((float) (halfEdge * xCoord + offset), (float)(offset + halfEdge * yCoord));
        }

        path.close();
        // If another thread stored this key first, the map keeps that path while this call still
        // returns its own.
        cache.putIfAbsent(cacheKey, path);

        return path;
    }

    public static Path getIconMaskPath(int size) {
        // Tag 2, with the size starting at bit 3.
        long cacheKey = (((long) size) << 3) | 2;

        ConcurrentHashMap cache = pathCache;
        Path cached = (Path) cache.get(cacheKey);

        if (cached != null) {
            return cached;
        }

        Path iconMask = CallNotificationHelper.createEmptyIcon().getIconMask();
        iconMask.close();

        // Scales the mask's visible bounds within its 100-unit space to the requested size
        RectF bounds = new RectF();
        iconMask.computeBounds(bounds, true);
        // margin is the smallest gap between the mask bounds and the 100-unit box. For bounds
        // 8..92 it is 8, so size 84 gives scale 1 and no change. Size 168 gives scale 2 and a
        // shift of -16, which moves the bounds back to 0..168.
        float margin = Math.min(Math.min(bounds.left, bounds.top), 100.0f - Math.max(bounds.right, bounds.bottom));
        float scale = size / (100.0f - 2.0f * margin);

        if (scale != 1.0f) {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale);
            iconMask.transform(scaleMatrix);
            float shift = -margin * scale;
            iconMask.offset(shift, shift);
        }
        cache.putIfAbsent(cacheKey, iconMask);
        // The same path is also stored under the key for size + 1, unless that key already has an
        // entry.
        cache.putIfAbsent(((long) (size + 1) << 3) | 2, iconMask);
        return iconMask;
    }

    public static Path getShapePath(int[] shape, int size) {
        // Shape fields sit 7 bits apart, so values at or above 128 spill into the next field and
        // may collide.
        long cacheKey = (((long) shape[1]) << 24) | (((long) shape[2]) << 17) | (((long) shape[3]) << 10) | (((long) shape[4]) << 3) | 3 | ((long) size << 32);
        ConcurrentHashMap cache = pathCache;

        Path cached = (Path)cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        float side = (float) size;
        Path sizedPath = AccountUtils.createShapePath(side, side, shape);

        cache.putIfAbsent(cacheKey, sizedPath);
        return sizedPath;

    }

    /**
     * Same layout as getShapePath plus the height at bit 48, so equal shapes at different heights
     * get separate entries.
     */
    public static Path getSizedShapePath(int width, int height, int[] shape) {
        long cacheKey =
            (((long) shape[1]) << 24) | (((long) shape[2]) << 17) | (((long) shape[3]) << 10) | (((long) shape[4]) << 3) | 
            // Tag to distinguish from other cached paths
            (4) | ((long) width << 32) | ((long) height << 48);

        ConcurrentHashMap cache = pathCache;

        Path cached = (Path)cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // Unlike getShapePath, width and height are passed separately, so the outline need not be
        // square.
        Path sizedPath = AccountUtils.createShapePath(width, height, shape);
        cache.putIfAbsent(cacheKey, sizedPath);

        return sizedPath;
    }
}
