/*
 * Size-limited cache whose sizeOf reports each value as a Bitmap's byte count; values of another
 * type fail the cast.
 */
package app.dialer;

import android.graphics.Bitmap;

public final class BitmapCache extends SizeLimitedCache {

    @Override
    public final long sizeOf(Object value) {
        return ((Bitmap) value).getByteCount();
    }

    public BitmapCache(int initialCapacity, long capacityLimit) {
        super(initialCapacity, capacityLimit);
    }
}
