/*
 * Stand-in for the MaterialStyledDialogs library (com.github.javiersantos), which no registry here serves.
 * Only the members the app calls (DashboardDialog.dialogInfo): a Builder that takes a header drawable, a title,
 * a description and a scrollable flag, and show(), which opens a real dialog with a header band, the title and
 * the text.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialStyledDialog {

    private final Dialog dialog;

    private MaterialStyledDialog(Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        int padding = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView header = new ImageView(context);
        header.setScaleType(ImageView.ScaleType.FIT_XY);
        header.setImageDrawable(builder.header);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 96)));

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(padding, padding, padding, 0);
        root.addView(title);

        TextView description = new TextView(context);
        description.setText(builder.description);
        description.setPadding(padding, padding / 2, padding, padding);
        if (builder.scrollable) {
            // Long text is cut to the given number of lines and scrolls inside them.
            description.setMaxLines(builder.maxLines);
            description.setVerticalScrollBarEnabled(true);
            description.setMovementMethod(new ScrollingMovementMethod());
        }
        root.addView(description);

        dialog.setContentView(root);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final Context context;
        private Drawable header;
        private CharSequence title;
        private CharSequence description;
        private boolean scrollable;
        private int maxLines;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHeaderDrawable(Drawable drawable) {
            this.header = drawable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setScrollable(boolean scrollable, int maxLines) {
            this.scrollable = scrollable;
            this.maxLines = maxLines;
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog styledDialog = build();
            styledDialog.show();
            return styledDialog;
        }
    }
}
