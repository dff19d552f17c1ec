/*
 * An ImageView that draws a circular progress pie over its image. reflush clamps percent to [0,1],
 * stores it and invalidates. draw then paints a full white disc, a grey sector starting at 12
 * o'clock and sweeping 360*percent degrees clockwise, and a white ring inset from the edge. The
 * three constructors repeat the same paint setup, so a change must be made in all three.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvilio.mmutils.DensityUtil;

public class DownloadCustomView extends ImageView{
	private boolean isReverse = false;
	private float percent = 0;
	public DownloadCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.tranSize(9));
		
		paintWhite = new Paint();
		paintWhite.setAntiAlias(true);
		paintWhite.setColor(Color.WHITE);
		paintWhite.setAlpha(255);
		paintWhite.setStyle(Paint.Style.STROKE);
		paintWhite.setStrokeWidth(DensityUtil.tranSize(6));
		
		paint_rect = new Paint();
		paint_rect.setAntiAlias(true);
		paint_rect.setColor(Color.WHITE);
		paint_arc = new Paint();
		paint_arc.setAntiAlias(true);
		paint_arc.setColor(Color.argb(255, 255, 255, 255));
		paint_arc.setStyle(Paint.Style.STROKE);
		paint_arc.setStrokeWidth(DensityUtil.tranSize(7));
		
		paint_sector_default = new Paint();
		paint_sector_default.setAntiAlias(true);
		// 0xC8C8C8 has an alpha byte of 0, so the setAlpha(255) that follows is what makes the
		// grey opaque; keep it after setColor.
		paint_sector_default.setColor(0xC8C8C8);
		paint_sector_default.setAlpha(255);
		paint_sector_default.setStyle(Paint.Style.FILL);

		paint_sector_cover = new Paint();
		paint_sector_cover.setAntiAlias(true);
		paint_sector_cover.setColor(Color.WHITE);
		paint_sector_cover.setAlpha(255);
		paint_sector_cover.setStyle(Paint.Style.FILL);
	}

	public DownloadCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.tranSize(9));
		
		paintWhite = new Paint();
		paintWhite.setAntiAlias(true);
		paintWhite.setColor(Color.WHITE);
		paintWhite.setAlpha(255);
		paintWhite.setStyle(Paint.Style.STROKE);
		paintWhite.setStrokeWidth(DensityUtil.tranSize(6));
		
		paint_rect = new Paint();
		paint_rect.setAntiAlias(true);
		paint_rect.setColor(Color.WHITE);
		paint_arc = new Paint();
		paint_arc.setAntiAlias(true);
		paint_arc.setColor(Color.argb(255, 255, 255, 255));
		paint_arc.setStyle(Paint.Style.STROKE);
		paint_arc.setStrokeWidth(DensityUtil.tranSize(7));
		
		paint_sector_default = new Paint();
		paint_sector_default.setAntiAlias(true);
		paint_sector_default.setColor(0xC8C8C8);
		paint_sector_default.setAlpha(255);
		paint_sector_default.setStyle(Paint.Style.FILL);

		paint_sector_cover = new Paint();
		paint_sector_cover.setAntiAlias(true);
		paint_sector_cover.setColor(Color.WHITE);
		paint_sector_cover.setAlpha(255);
		paint_sector_cover.setStyle(Paint.Style.FILL);
	}

	public DownloadCustomView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.tranSize(9));
		
		paintWhite = new Paint();
		paintWhite.setAntiAlias(true);
		paintWhite.setColor(Color.WHITE);
		paintWhite.setAlpha(255);
		paintWhite.setStyle(Paint.Style.STROKE);
		paintWhite.setStrokeWidth(DensityUtil.tranSize(6));
		
		paint_rect = new Paint();
		paint_rect.setAntiAlias(true);
		paint_rect.setColor(Color.WHITE);
		paint_arc = new Paint();
		paint_arc.setAntiAlias(true);
		paint_arc.setColor(Color.argb(255, 255, 255, 255));
		paint_arc.setStyle(Paint.Style.STROKE);
		paint_arc.setStrokeWidth(DensityUtil.tranSize(7));
		
		paint_sector_default = new Paint();
		paint_sector_default.setAntiAlias(true);
		paint_sector_default.setColor(0xC8C8C8);
		paint_sector_default.setAlpha(255);
		paint_sector_default.setStyle(Paint.Style.FILL);

		paint_sector_cover = new Paint();
		paint_sector_cover.setAntiAlias(true);
		paint_sector_cover.setColor(Color.WHITE);
		paint_sector_cover.setAlpha(255);
		paint_sector_cover.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		// super.draw runs first, then the opaque white disc covers the whole oval, so only the
		// progress graphics show inside the oval. At percent 0.25 the sector runs from -90° to 0°,
		// which is the top-right quarter.
		super.draw(canvas);
		
		// 白色底圆
		canvas.drawArc(new RectF(0, 0,getWidth(),getHeight()),(float)0.0,(float)360,false,paint_sector_cover);
		// 画扇形
		canvas.drawArc(new RectF(0, 0,getWidth(),getHeight()),-90f,(float)360.0 * this.percent,true,paint_sector_default);
		// The radius comes from the height alone, so in a non-square view the ring is circular and
		// does not follow the width.
		canvas.drawCircle(getWidth()/2f,getHeight()/2f,getHeight()/2f - DensityUtil.tranSize(3), paintWhite);

		
	}
	
	
	/**
	 * For example, 1.3 becomes 1 and -0.2 becomes 0; invalidate() then schedules draw with the new
	 * value.
	 */
	public void reflush(float percent,boolean isReverse){
		if (percent < 0)
			percent = 0;
		if (percent > 1)
			percent = 1;
		this.isReverse = isReverse;
		this.percent = percent;
		this.invalidate();		
	}
	public float getPercent(){
		return this.percent;
	}
	/**
	 * paint is created here by a field initializer, which runs before any constructor body, so the
	 * constructors can configure it directly; the other paints are created inside the
	 * constructors.
	 */
	Paint paint =new Paint(),paint_rect,paint_arc,paint_sector_default,paint_sector_cover,paintWhite;  

}
