/*
 * Builds letter-badge drawables from short text with the TextDrawable library, and converts
 * drawables to bitmaps. Each builder method first reduces its text to a label, usually by
 * trimming, padding with six spaces, cutting to a fixed length and upper-casing; it uses a fixed
 * label instead when the text is null or empty. It then configures a TextDrawable builder for
 * shape, font, border and colors. Background colors come either from ColorsUtils.getColorHex or
 * from Color.parseColor, and toPx converts the dp sizes used by getRectWithCustomSize. The methods
 * share no state and can be called in any order.
 */
package api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

public class TextDrawableUtils {

    /**
     * Converts dp to pixels for the context's display density and truncates the float result, so
     * at density 2.625 a value of 29 dp gives 76.125 and returns 76 px.
     */
    public static int toPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Lays three single-letter tiles side by side in one LayerDrawable, one tile for each of the
     * first three characters of the label.
     */
    public static Drawable getRectWithCustomSize(String text, Context context, String textColor) {
        String value = null;
        if (text != null && !text.isEmpty()) {
            // The six padding spaces keep substring(0, 3) in range for texts shorter than three
            // characters, so "ab" becomes "AB " and its third tile shows a space; whitespace-only
            // text passes the isEmpty check and gives three spaces.
            String temp = text.trim() + "      ";
            value = temp.substring(0, 3).toUpperCase();
        } else {
            value = "POD";
        }
        // charAt(0) to charAt(2) stay in range because both branches leave exactly three
        // characters.
        String first = String.valueOf(value.charAt(0));
        String second = String.valueOf(value.charAt(1));
        String third = String.valueOf(value.charAt(2));
        ColorGenerator generator = ColorGenerator.DEFAULT;
        // One builder serves all three tiles: rectangular, 29 dp wide, with a 2 dp border.
        TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig()
                .width(toPx(29, context))
                .withBorder(toPx(2, context))
                .endConfig()
                .rect();
        // The colors are keyed by the fixed strings A, B and C rather than by the text, so every
        // label gets the same three tile colors.
        TextDrawable firstDrawable = builder.build(first, generator.getColor("A"));
        TextDrawable secondDrawable = builder.build(second, generator.getColor("B"));
        TextDrawable thirdDrawable = builder.build(third, generator.getColor("C"));
        // The insets start the tiles 0, 35 and 60 dp from the left edge and stop each one 30 dp
        // before the right edge; LayerDrawable draws them in array order, so a later tile is
        // painted over any overlap with an earlier one.
        Drawable[] drawables = {
                new InsetDrawable(firstDrawable, 0, 0, toPx(30, context), 0),
                new InsetDrawable(secondDrawable, toPx(35, context), 0, toPx(30, context), 0),
                new InsetDrawable(thirdDrawable, toPx(60, context), 0, toPx(30, context), 0)
        };
        LayerDrawable drawable = new LayerDrawable(drawables);
        return drawable;
    }

    /**
     * Builds a plain rectangle showing the first three letters in the bold default typeface over
     * the color from ColorsUtils.getColorHex; null or empty text gives POD.
     */
    public static TextDrawable getRoundWithCustomFont(String color, String text) {
        String value = null;
        if (text != null && !text.isEmpty()) {
            String temp = text.trim() + "      ";
            value = temp.substring(0, 3).toUpperCase();
        } else {
            value = "POD";
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor("#EEEEEE"))
                .bold()
                .endConfig()
                .buildRect(value, ColorsUtils.getColorHex(color));

        return drawable;
    }

    /**
     * Uses the same labeling as getRoundWithCustomFont, but draws a rounded rectangle with corner
     * radius radius and no border; color is trimmed before lookup, so a null color throws
     * NullPointerException.
     */
    public static TextDrawable getRoundWithCustomFontBorder(String color, String text, int radius) {
        String value = null;
        if (text != null && !text.isEmpty()) {
            String temp = text.trim() + "      ";
            value = temp.substring(0, 3).toUpperCase();
        } else {
            value = "POD";
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .withBorder(0).useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor("#EEEEEE"))
                .bold()
                .endConfig()
                .buildRoundRect(value, ColorsUtils.getColorHex(color.trim()), radius);
        return drawable;
    }

    /**
     * Keeps the whole trimmed, upper-cased text with no cut, so a long title yields an equally
     * long label; the border is 2.
     */
    public static TextDrawable getRoundWithCustomFontBorderRectTitle(String color, String text, int radius) {
        String value = null;
        if (text != null && !text.isEmpty()) {
            value = String.valueOf(text.trim().toUpperCase());
        } else {
            value = "POD";
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .withBorder(2).useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor("#EEEEEE"))
                .bold()
                .endConfig()
                .buildRoundRect(value, ColorsUtils.getColorHex(color.trim()), radius);
        return drawable;
    }

    /**
     * Cuts the label to length characters, so length may be at most the trimmed text's length plus
     * six; a larger value makes substring throw StringIndexOutOfBoundsException. Blank or
     * whitespace-only text falls back to INBOX STORE.
     */
    public static TextDrawable getRoundWithCustomFontBorderRect(String color, String text, int radius, int length) {
        String value = null;
        if (text != null && !text.trim().isEmpty()) {
            String temp = text.trim() + "      ";
            value = temp.substring(0, length).toUpperCase();
        } else {
            value = "INBOX STORE";
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .withBorder(2).useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor("#EEEEEE"))
                .bold()
                .endConfig()
                .buildRoundRect(value, ColorsUtils.getColorHex(color.trim()), radius);
        return drawable;
    }

    public static TextDrawable getRoundWithCustomFontBorderRect(String color, String text, int radius) {
        String value = null;
        // The check trims before testing emptiness, so whitespace-only text counts as missing here
        // and gives POD.
        if (text != null && !text.trim().isEmpty()) {
            String temp = text.trim() + "      ";
            value = temp.substring(0, 3).toUpperCase();
        } else {
            value = "POD";
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .withBorder(2).useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor("#EEEEEE"))
                .bold()
                .endConfig()
                .buildRoundRect(value, ColorsUtils.getColorHex(color.trim()), radius);
        return drawable;
    }

    /**
     * Builds a five-character label, RADIO when the text is blank, with font size 300; both colors
     * go straight to Color.parseColor, which throws IllegalArgumentException for a string it
     * cannot parse.
     */
    public static TextDrawable getRoundWithCustomFontBorderRect(String color, String text, int radius, String backgroundColor, String textColor) {
        String value = null;
        if (text != null && !text.trim().isEmpty()) {
            String temp = text.trim() + "      ";
            value = temp.substring(0, 5).toUpperCase();
        } else {
            value = "RADIO";
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .withBorder(2).useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor(textColor))
                .fontSize(300)
                .bold()
                .endConfig()
                .buildRoundRect(value, Color.parseColor(backgroundColor), radius);
        return drawable;
    }

    /**
     * Takes the label from the color string itself: its first two trimmed characters upper-cased,
     * so "red" gives "RE". The same string is then passed to getColorHex for the background.
     */
    public static TextDrawable getRoundWithCustomFontBorderRect(String color, int radius) {
        String value = null;
        if (color != null && !color.trim().isEmpty()) {
            String temp = color.trim() + "      ";
            value = temp.substring(0, 2).toUpperCase();
        } else {
            value = "POD";
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .withBorder(2).useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor("#EEEEEE"))
                .bold()
                .endConfig()
                .buildRoundRect(value, ColorsUtils.getColorHex(color.trim()), radius);
        return drawable;
    }

    /**
     * Draws the three-letter label in a circle filled with colorHex, at font size 48 and not bold;
     * colorHex is computed once and reused.
     */
    public static TextDrawable getRoundWithCustomFontBorderCircle(String color, String text, int radius) {
        String value = null;
        if (text != null && !text.isEmpty()) {
            String temp = text.trim() + "      ";
            value = temp.substring(0, 3).toUpperCase();
        } else {
            value = "POD";
        }
        int colorHex = ColorsUtils.getColorHex(color.trim());
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .textColor(colorHex)
                .useFont(Typeface.DEFAULT)
                .textColor(Color.parseColor("#EEEEEE"))
                .fontSize(48)
                .endConfig()
                .buildRound(value, colorHex);
        return drawable;
    }

    /**
     * A BitmapDrawable's own bitmap is returned at its own size; any other drawable is painted
     * onto a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        drawable.getIntrinsicWidth();
        drawable.getIntrinsicHeight();

        // Non-bitmap drawables are always rendered at a fixed 200x200 size
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds must come before draw because a drawable paints into its bounds; the new
        // bounds stay on the passed drawable after this method returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


}
