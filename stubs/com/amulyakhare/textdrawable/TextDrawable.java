/*
 * Stand-in for the TextDrawable library (com.amulyakhare, not served by any registry here).
 * Written from the callers in api.utils.TextDrawableUtils and the adapters: a drawable that fills a rectangle,
 * rounded rectangle or circle with a colour, draws an optional darker border, and draws the given text
 * centred on it. Only the builder members the code calls exist.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;
    private final int borderThickness;
    private final Shape outline;
    private final float radius;

    private TextDrawable(Builder builder) {
        super(builder.newShape());
        this.outline = getShape();
        this.radius = builder.radius;
        this.text = builder.text;
        this.fontSize = builder.fontSize;
        this.borderThickness = builder.borderThickness;
        getPaint().setColor(builder.color);
        textPaint.setColor(builder.textColor);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setColor(darker(builder.color));
        setIntrinsicWidth(builder.width);
        setIntrinsicHeight(builder.height);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderThickness > 0) {
            RectF rect = new RectF(r);
            rect.inset(borderThickness / 2f, borderThickness / 2f);
            if (outline instanceof OvalShape) {
                canvas.drawOval(rect, borderPaint);
            } else if (outline instanceof RoundRectShape) {
                canvas.drawRoundRect(rect, radius, radius, borderPaint);
            } else {
                canvas.drawRect(rect, borderPaint);
            }
        }
        if (text == null) {
            return;
        }
        int width = r.width();
        int height = r.height();
        textPaint.setTextSize(fontSize < 0 ? Math.min(width, height) / 2f : fontSize);
        // Shrinks a long text so that it fits inside the shape.
        float measured = textPaint.measureText(text);
        // The library draws the text at the chosen size even when it is wider than the shape, but
        // this stub scales it down to the width. For example, text measuring 120 px at size 40 in
        // an 80 px wide shape drops to size 40 × 80 / 120 ≈ 26.7.
        if (measured > width && measured > 0) {
            textPaint.setTextSize(textPaint.getTextSize() * width / measured);
        }
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    private static int darker(int color) {
        return Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f));
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder textColor(int color);

        IConfigBuilder fontSize(int size);

        IConfigBuilder bold();

        IShapeBuilder endConfig();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder rect();

        TextDrawable buildRect(String text, int color);

        TextDrawable buildRoundRect(String text, int color, int radius);

        TextDrawable buildRound(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {
        private String text;
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private int width = -1;
        private int height = -1;
        private int borderThickness;
        private int fontSize = -1;
        private boolean bold;
        private Typeface font = Typeface.DEFAULT;
        // 0 rectangle, 1 rounded rectangle, 2 circle; each drawable gets its own Shape object.
        private int kind;
        private float radius;

        private Shape newShape() {
            if (kind == 2) {
                return new OvalShape();
            }
            if (kind == 1) {
                float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
                return new RoundRectShape(radii, null, null);
            }
            return new RectShape();
        }

        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        public IConfigBuilder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public IConfigBuilder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public IConfigBuilder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public IConfigBuilder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public IConfigBuilder bold() {
            this.bold = true;
            return this;
        }

        public IShapeBuilder endConfig() {
            return this;
        }

        public IConfigBuilder beginConfig() {
            return this;
        }

        public IBuilder rect() {
            this.kind = 0;
            return this;
        }

        public TextDrawable build(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }

        public TextDrawable buildRect(String text, int color) {
            rect();
            return build(text, color);
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            this.radius = radius;
            this.kind = 1;
            return build(text, color);
        }

        public TextDrawable buildRound(String text, int color) {
            this.kind = 2;
            return build(text, color);
        }
    }
}
