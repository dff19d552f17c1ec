package com.belvilio.mmutils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
    private static DisplayMetrics dm;
    private static float dmDensityDpi = 0;
    private static float scale = 0;

    public DensityUtil(Context context) {
        dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        setDmDensityDpi(dm.densityDpi);
        scale = getDmDensityDpi() / 160f;
    }

    public float getDmDensityDpi() {
        return dmDensityDpi;
    }

    public void setDmDensityDpi(float density) {
        dmDensityDpi = density;
    }

    /**
     * dip to px
     * 
     * @param dipValue
     * @return
     */
    public int dip2px(float dipValue) {
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * px to dip
     * 
     * @param pxValue
     * @return
     */
    public int px2dip(float pxValue) {
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px转dip后适配当前屏幕
     * 
     * @param pxValue
     * @return
     */
    public int px2dip2px(float pxValue) {
        return (int) (pxValue / 1.5 * scale);
    }

    public int px2sp(float pxValue) {
        return (int) (pxValue / dm.scaledDensity + 0.5f);
    }

    public int sp2px(float spValue) {
        return (int) (spValue * dm.scaledDensity + 0.5f);
    }

    @Override
    public String toString() {
        return " dmDensityDpi:" + dmDensityDpi;
    }

    /**
     * 转换适配像素
     * 
     * @param px
     * @return
     */
    public static int tranSize(int px) {
        int tranSize = (int) (px * ((float) MMUtils.window_width / MMUtils.layout_width));
        if (tranSize <= 0) {
            tranSize = 1;
        }
        return tranSize;
    }
}
