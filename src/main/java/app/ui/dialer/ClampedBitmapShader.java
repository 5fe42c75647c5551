/*
 * Bitmap shader that clamps both axes, repeating the edge pixels outside the bitmap, and keeps
 * that bitmap in a field.
 */
package app.ui.dialer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

public final class ClampedBitmapShader extends BitmapShader {

    public final Bitmap bitmap;

    public ClampedBitmapShader(Bitmap bitmap) {
        super(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.bitmap = bitmap;
    }
}
