package api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the given corners of an image by the given radius (in
 * pixels); the corners left out stay square.
 */
public class RoundedTransformation implements Transformation {

    public enum Corners {
        ALL, TOP, BOTTOM, LEFT, RIGHT
    }

    private final int radius;
    private final Corners corners;

    public RoundedTransformation(int radius, Corners corners) {
        this.radius = radius;
        this.corners = corners;
    }

    /**
     * Draws the source through a shader as one rounded rectangle, then paints the corners that
     * must stay square back over it. The source is recycled, as Picasso expects.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 keeps the cut-off corner areas transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        boolean top = corners == Corners.ALL || corners == Corners.TOP;
        boolean bottom = corners == Corners.ALL || corners == Corners.BOTTOM;
        boolean left = corners == Corners.ALL || corners == Corners.LEFT;
        boolean right = corners == Corners.ALL || corners == Corners.RIGHT;
        // Each square corner is repainted with the same shader paint, so the source pixels fill it
        // again. A corner stays round when either of its edges is chosen. For example, TOP keeps
        // both top corners round and squares the two bottom ones.
        if (!(top || left)) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!(top || right)) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (!(bottom || left)) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (!(bottom || right)) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }

        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by key. Radius and corners must both appear in it, or two
        // roundings of one image would share a cache entry.
        return "RoundedTransformation(radius=" + radius + ", corners=" + corners.name() + ")";
    }
}
