/*
 * Draws a square contact avatar: either a loaded photo painted through a bitmap shader in the
 * configured avatar shape, or a colored tile of that shape with a tinted icon. bindImage feeds a
 * lookup key to the nested ImageModel, which publishes a shader from the cache or from a
 * background load. applyLoadedShader then installs that shader and scales it to the view width.
 * Tile color and icon tint are recomputed in onDraw while needsRecolor or needsIconTint is set.
 * The shape path is cached in clipPath and rebuilt when the parameters or the width change.
 */
package zendevex.zendevex.views.themed;

import app.dialer.DialerUtils;
import app.dialer.ReadStamp;
import app.dialer.ContactEntry;
import app.dialer.ContactInfo;
import app.dialer.ThemeColors;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.AppSettings;
import app.dialer.ObserverAdapter;
import app.dialer.ImageCache;

import app.contact.data.DataItem;

import app.selection.ui.SquareView;
import app.selection.ui.PathCache;

import app.ui.dialer.ClampedBitmapShader;
import app.ui.dialer.ProgressListener;

import compat.AndroidCompat;

import zendevex.zendevex.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.Objects;

import ui.UiUtils;

public class ContactImageView extends SquareView implements ProgressListener {
  public boolean needsIconTint = true;
  public boolean needsRecolor = true;
  public String displayName;

  public Matrix shaderMatrix;
  public ClampedBitmapShader imageShader;
  public ImageModel imageModel;
  public Drawable tileIconDrawable;
  /**
   * Hash of the shape params and the width that clipPath was built for.
   */
  public int cachedHash;

  public final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG |
      Paint.DITHER_FLAG);

  /**
   * Largest width seen so far, passed to ImageModel as maxSize.
   */
  public int requestedSize;
  public float forceOutlineRadius;
  public int tileColor;
  public int type;
  public int[] params;
  public Path clipPath;

  public ContactImageView(Context context) {
    super(context, 0);
  }

  public static final class ImageModel
      extends AsyncLoaderViewModel {
    public volatile String lookupKey;
    public volatile int maxSize;
    // 3 = cached image only, 2 = reload when the cached image is too small
    public volatile int scaleMode = 1;

    @Override public final Object loadInBackground(CancellationSignal signal) {
      // Read once into a local so the null check and the load use the same key even if lookupKey
      // changes meanwhile.
      String key = lookupKey;
      if (key == null) {
        return null;
      }
      Bitmap bitmap = DialerUtils.loadBitmap(key, scaleMode, maxSize, signal);
      // Null when no bitmap was loaded; otherwise the bitmap is wrapped in a new shader.
      return bitmap == null ? null : new ClampedBitmapShader(bitmap);
    }

    public final void updateImage() {
      clearPending();

      // maxSize stays 0 until the view has a width, so nothing is loaded before then.
      if (maxSize == 0) {
        return;
      }

      String key = lookupKey;
      if (key == null || key.length() == 0) {
        // A null or empty key publishes no image.
        liveData.setValue(null);
        return;
      }
      ReadStamp found = ImageCache.get(key);
      if (found != null) {
        Bitmap cachedBitmap = (Bitmap) found.value;
        ClampedBitmapShader current = (ClampedBitmapShader) liveData.getValue();
        Bitmap currentBitmap = current == null ? null : current.bitmap;
        // Compared by identity: the cached bitmap is published only when it differs from the one
        // already shown.
        if (currentBitmap != cachedBitmap) {
          liveData.setValue(new ClampedBitmapShader(cachedBitmap));
        }
        if (scaleMode == 3) {
          return;
        }
        // A fresh cache entry is kept unless scaleMode is 2 and the bitmap is smaller than both
        // maxSize and the photo size setting. For example, a 96 px cached bitmap with maxSize 192
        // and a larger photo limit triggers a reload, and a stale entry always reloads.
        if (!found.isStale() &&
            (scaleMode != 2 ||
                cachedBitmap.getHeight() >= maxSize ||
                cachedBitmap.getHeight() >= AppSettings.getPhotoMaxSize())
        ) {
          return;
        }
      } else {
        if (scaleMode == 3) {
          return;
        }
      }

      // Reached on a cache miss, on a stale entry, or on an undersized entry in mode 2.
      requestLoad();
    }

    public final void clearImage() {
      clearPending();
      liveData.setValue(null);
      lookupKey = null;
    }

    @Override public final boolean shouldDispatch(Object a, Object b) {
      ClampedBitmapShader oldShader = (ClampedBitmapShader) a;
      ClampedBitmapShader newShader = (ClampedBitmapShader) b;

      // Observers are notified only when the wrapped bitmap changes identity, so a new shader
      // around the same bitmap is not dispatched.
      return (newShader == null ? null : newShader.bitmap)
          != (oldShader == null ? null : oldShader.bitmap);
    }
  }

  public final void tintDrawable(Drawable drawable, float blend) {
    if (drawable == null) { return; }
    // A NaN blend matches neither branch and leaves the tint as it was.
    if (blend < 0.8F) {
      if (displayName == null) {
        drawable.setTint(AndroidCompat.getColor(getContext(), R.color.tileIconColorLight));
      } else {
        drawable.setTint(AndroidCompat.getColor(getContext(), R.color.tileIconColorDark));
      }
    } else if (blend >= 0.8F) {
      drawable.setTint(AndroidCompat.getColor(getContext(), R.color.tileIconColorDark));
    }
  }

  public ContactImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public final void onAttachedToWindow() {
    // Forces the colors to be recomputed against the current progress on the next draw.
    needsIconTint = true;
    needsRecolor = true;
    super.onAttachedToWindow();
  }

  private final Matrix getShaderMatrix() {
    if (shaderMatrix == null) {
      shaderMatrix = new Matrix();
    }
    return shaderMatrix;
  }

  private final ImageModel getModel() {
    if (imageModel == null) {
      ImageModel model = new ImageModel();
      // A new model starts with maxSize 0, so a size that is already known is applied at once.
      if (requestedSize > model.maxSize) {
        model.maxSize = requestedSize;
        model.updateImage();
      }

      ObserverAdapter observer = new ObserverAdapter(11, this);
      model.liveData.observeForever(observer);
      imageModel = model;
    }

    return imageModel;
  }

  @Override public void setBackgroundColor(int color) {
    if (color == tileColor) {
      return;
    }
    tileColor = color;
    // Clearing needsRecolor keeps onDraw from replacing this color with the name-derived one until
    // a name change, attach or setProgress sets the flag again. super is not called, so the color
    // is used only as the tile fill.
    needsRecolor = false;
    invalidate();
  }

  private static void getType$annotations() {}

  public final void drawShape(Canvas canvas) {
    int w = getWidth();
    float forceRadius = forceOutlineRadius;
    Paint p = shapePaint;
    // Edit mode takes this branch too, where a zero radius gives a plain square.
    if (forceRadius > 0 || isInEditMode()) {
      canvas.drawRoundRect(0, 0, w, w, forceRadius, forceRadius, p);
    } else {
      int[] params = this.params;
      // With no explicit params, the avatar shape list for type is used.
      if (params == null) {
        params = AppSettings.getAvatarRoundList(type);
      }
      if (AppSettings.isUniform100(params)) {
        float hw = w * 0.5F;
        canvas.drawCircle(hw, hw, hw, p);

      } else if (AppSettings.isUniform0(params)) {
        canvas.drawRect(0, 0, w, w, p);

      } else {
        float aw, ah;
        switch (params[0]) {
        case 2: {
          // squircle
          if (clipPath == null) {
            aw = w * 0.5F;
            double e = DialerUtils.exponentFor(params[1]);
            // the exponent would overflow for this size, fall back to a square
            if (e >= Math.log(Double.MAX_VALUE) / (float) Math.log(aw)) {
              canvas.drawRect(0, 0, w, w, p);
              return;
            }
            clipPath = PathCache.buildSquirclePath(aw, e, params, 0);
          }
          canvas.drawPath(clipPath, p);

        } break;
        case 3: {
          if (clipPath == null) {
            clipPath = PathCache.getIconMaskPath(w);
          }
          canvas.drawPath(clipPath, p);

        } break;
        case 4: {
          if (clipPath == null) {
            clipPath = PathCache.getSizedShapePath(w, w, params);
          }
          canvas.drawPath(clipPath, p);

        } break;
        default: {
          if (clipPath == null) {
            // When all four corner values match, a plain rounded rect is drawn instead of a path:
            // 50 on a 200 px view gives aw = 100 and a radius of 50. This case leaves clipPath
            // null, so the rect is worked out again on each draw.
            int l0 = params[1], l1 = params[2], l2 = params[3], l3 = params[4];
            if (l0 != l1 || l0 != l2 || l0 != l3) {
              clipPath = PathCache.getShapePath(params, w);
            } else {
              aw = l0 * 0.01F * w;
              ah = aw * 0.5F;
              canvas.drawRoundRect(0, 0, w, w, ah, ah, p);
              return;
            }
          }
          canvas.drawPath(clipPath, p);
        }}
      }
    }
  }

  @Override public void onDraw(Canvas canvas) {
    final int size = getWidth();
    int[] allParams = this.params;
    if (allParams == null) {
      allParams = AppSettings.getAvatarRoundList(type);
    }
    // Any change to the params contents or the width drops the cached path. setParam and
    // setParamsWithoutInvalidate rely on this, because they don't clear it themselves.
    int paramsHash = Arrays.hashCode(allParams);
    int shapeHash = Objects.hash(paramsHash, size);
    if (cachedHash != shapeHash) {
      cachedHash = shapeHash;
      resetPath();
    }
    if (imageShader == null) {
      if (needsRecolor) {
        needsRecolor = false;
        // With no name the tile color is 0, and no shape is filled below.
        if (displayName == null) {
          tileColor = 0x0;
        } else {
          float blend = DialerUtils.getProgress();
          String name = displayName;
          int target;
          if (blend == 1)
            target = ThemeColors.colorForName(name);
          else if (blend == 0) {
            target = AppSettings.getColorAvatarsLight();
            if (target == 0) {
              int[] palette = ThemeColors.loadAccentPalette();
              // Math.abs is applied after the remainder, so negative hashes still give a valid
              // index: hash -7 with 5 colors gives -2, then 2.
              target = palette[Math.abs((name == null ? 0 : name.hashCode()) % palette.length)];
            }
          } else {
            int lightColor = AppSettings.getColorAvatarsLight();
            if (lightColor == 0) {
              int[] palette = ThemeColors.loadAccentPalette();
              lightColor = palette[Math.abs((name == null ? 0 : name.hashCode()) % palette.length)];
            }
            int nameColor = ThemeColors.colorForName(name);
            // Between the two extremes, the light color and the name color are mixed by progress.
            target = DialerUtils.blendColor(blend, lightColor, nameColor);
          }

          tileColor = target;
        }
      }
      if (tileColor != 0) {
        shapePaint.setColor(tileColor);
        drawShape(canvas);
      }
      if (tileIconDrawable != null && needsIconTint) {
        needsIconTint = false;
        float blend = DialerUtils.getProgress();
        tintDrawable(tileIconDrawable, blend);
      }
      Drawable d = getTileIcon();
      if (d != null) {
        // The icon is inset by an eighth on each side, so size 160 gives bounds 20..140.
        int inset = size / 8;
        int end = size - inset;
        d.setBounds(inset, inset, end, end);
        d.draw(canvas);
      }
    } else {
      // With a shader the paint's alpha still applies, so a color of 0 would leave the photo fully
      // transparent; black makes it opaque.
      if (tileColor == 0x0) {
        shapePaint.setColor(Color.BLACK);
      }
      drawShape(canvas);
    }
  }

  public Drawable getTileIcon() {
    if (tileIconDrawable == null) {
      // mutate() gives this view its own drawable state, so tinting it does not change other users
      // of the same resource.
      tileIconDrawable = UiUtils.loadDrawable(getContext(), R.drawable.numbers)
          .mutate();
      tintDrawable(tileIconDrawable, DialerUtils.getProgress());
    }

    return tileIconDrawable;
  }

  public final int getType() {
    return type;
  }

  @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
    // requestedSize and the model's maxSize only grow, and a larger size starts a fresh load at
    // that size.
    if (w > requestedSize) {
      requestedSize = w;
      ImageModel model = imageModel;
      if (model != null && w > model.maxSize) {
        model.maxSize = w;
        model.updateImage();
      }
    }

    ClampedBitmapShader shader = imageShader;
    if (shader != null) {
      float viewWidth = (float) getWidth();
      float bitmapWidth = shader.bitmap.getWidth();
      // Uniform scale that maps the bitmap width onto the view width: a 96 px bitmap on a 192 px
      // view is scaled by 2.
      float ratio = viewWidth / bitmapWidth;
      Matrix m = getShaderMatrix();
      m.setScale(ratio, ratio);
      shader.setLocalMatrix(m);
    }
  }

  public void resetPath() {
    clipPath = null;
  }

  public final void setForceOutlineRound(float radius) {
    forceOutlineRadius = radius;
  }

  @Override public void setProgress(float progress) {
    // Both flags set means a recolor is already pending, so no extra invalidate is needed.
    if (needsIconTint && needsRecolor) {
      return;
    }
    needsIconTint = true;
    needsRecolor = true;
    invalidate();
  }

  public final void setType(int type) {
    this.type = type;
  }

  public final int[] getParams() {
    return params;
  }

  public final String getLookupKey() {
    return imageModel == null ? null : imageModel.lookupKey;
  }

  public void setFromRecord(ContactInfo info) {
    boolean hasPhoto = info.hasPhoto();
    String name = info.displayName;
    // Without a photo a null key is passed, which clears any existing image.
    bindImage(hasPhoto ? info.lookupKey : null, name, info.getScaleMode());
  }

  public final void setFromContact(ContactEntry contact) {
    boolean hasPhoto = contact.hasPhoto();
    String name = contact.displayName;
    if (hasPhoto) {
      bindImage(contact.lookupKey, name, contact.getScaleMode());
    } else {
      // Needs a non-null displayName. When the name is empty, there must be at least one data
      // item, and its value stands in as the name.
      if (name.length() == 0) {
        name = ((DataItem) contact.dataItems.get(0)).getValue();
      }

      setNameOnly(name);
    }
  }

  public final void bindImage(String lookupKey, String displayName, int scaleMode) {
    // A model is created only when there is a key to load, so a name-only tile with no earlier
    // model skips it.
    if (lookupKey != null || imageModel != null) {
      ImageModel m = getModel();
      m.lookupKey = lookupKey;
      m.scaleMode = scaleMode;
      if (lookupKey == null) {
        m.clearImage();
      } else {
        m.updateImage();
      }
    }
    if (!Objects.equals(this.displayName, displayName)) {
      this.displayName = displayName;
      needsRecolor = true;
    }

    invalidate();
  }

  public final void setNameOnly(String name) {
    bindImage(null, name, 0);
  }

  public final void applyLoadedShader(ClampedBitmapShader loaded) {
    setImageShader(loaded);

    ClampedBitmapShader shader = imageShader;
    if (shader != null) {
      Bitmap bitmap = shader.bitmap;
      float viewWidth = (float) getWidth();
      float bitmapWidth = bitmap.getWidth();

      float ratio = viewWidth / bitmapWidth;
      Matrix m = getShaderMatrix();
      m.setScale(ratio, ratio);
      shader.setLocalMatrix(m);
    }

    invalidate();
  }

  public final void setParamsWithoutInvalidate(int[] param) {
    params = param;
  }

  public final void setImageShader(ClampedBitmapShader inputShader) {
    this.imageShader = inputShader;
    // The shader goes on the same paint that drawShape fills, so the photo takes the avatar's
    // shape; a null shader goes back to the plain color.
    shapePaint.setShader(inputShader);
  }

  public final void setParam(int[] param) {
    params = param;
    invalidate();
  }
}
