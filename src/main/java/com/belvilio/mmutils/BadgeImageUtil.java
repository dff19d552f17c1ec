package com.belvilio.mmutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Draws the badge number onto the app's launcher icon, for launchers (launcher2) that only take a
 * whole icon image.
 */
public class BadgeImageUtil {

    /**
     * Returns the app icon as PNG bytes, with a red circle holding count at its top right corner.
     * A count of 0 or less gives the plain icon.
     */
    public static byte[] drawBadgeOnAppIcon(Context context, int count) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            // a color drawable has no size of its own: use the launcher icon size at this density
            width = height = (int) (48 * context.getResources().getDisplayMetrics().density);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);

        if (count > 0) {
            String text = String.valueOf(count);
            float radius = Math.min(width, height) / 5f;
            float cx = width - radius;
            float cy = radius;

            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.RED);
            canvas.drawCircle(cx, cy, radius, circlePaint);

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(text.length() > 1 ? radius : radius * 1.2f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = cy - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, cx, baseline, textPaint);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
