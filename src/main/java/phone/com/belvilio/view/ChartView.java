/*
 * Draws a price-over-time line chart. The caller sets the public fields highPrice, lowPrice,
 * highTime, lowTime, viewScale, XLabel and c, then calls SetInfo once before layout. SetInfo
 * scales the base sizes in place, so a second call scales them again. onDraw draws the axes, six
 * horizontal gridlines with price labels and one vertical gridline per XLabel entry. It then draws
 * c.self_curve and c.other_curve as polylines, mapping each point through getPoint. onMeasure
 * widens the view when the x axis is longer than the screen.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;

import com.belvilio.mmutils.DensityUtil;

import java.math.BigDecimal;

import phone.com.belvilio.bean.Curve;

/* 
 * 自定义画图View
 * */
public class ChartView extends View
{
	public float highPrice,lowPrice,highTime,lowTime, viewScale=1;
	
	/**
	 * priceDis and timeDis are the value spans that getPoint divides by; they are set in SetInfo.
	 */
	private float priceDis,timeDis;
	private float radio;
	
	/**
	 * Rounds the largest parsed value up to the next multiple of 20. For example, 37.5 gives
	 * (int)37.5/20 + 1 = 2, so 40, while exactly 40 gives 60. An empty array or all values ≤ 0
	 * give 20, and a non-numeric entry throws NumberFormatException.
	 */
	public static float max(String p[])
	{
		float high = 0;
		for(int i = 0;i<p.length;i++)
		{
			if(Float.parseFloat(p[i])-high>0)
			{
				high = Float.parseFloat(p[i]);
			}
		}
		int k = (int)high/20+1;
		return k*20;
	}
	
	private Paint linePaint;
	private Paint otherPaint;
	private Paint textPaint;
	private Paint selfPaint;
	private Paint selectTextPaint;
	private Paint selectBkgPaint;
	private Paint selectCirclePaint;
	/**
	 * These pixel sizes are for a 750-unit-wide layout and are multiplied by radio in SetInfo.
	 */
	public float   xPoint = 95, YPoint = 400,
			YLength = 380, xLength, YScale, xScale, halfXLabel, eachYLabel; 
	private float xyExtra = 40;
	private float displacement = 5;
	private float textSize = 20;
	// 选择circle的直径的大小
	private float circleSize = 0; 

	private String selectData = "";
	public String  XLabel[];
	public Curve c;
	private RectF rectF;
	public ChartView( Context context) 
	{
		super(context);
	}
	
	private int screenWidth;
	private int screenHeight;
	
	public void SetInfo(Display display)
	{
		priceDis = highPrice-lowPrice;
		timeDis = highTime - lowTime;
		// For example, a display 1080 px wide with viewScale 1 gives radio 1.44, so xPoint 95
		// becomes 136.8.
		radio = display.getWidth()/750f*viewScale;
		xPoint = xPoint*radio;
		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		xLength = screenWidth * viewScale - 2 * xPoint + DensityUtil.tranSize(18);
		xyExtra = xyExtra*radio;
		textSize = textSize*radio;

		if(textSize<DensityUtil.tranSize(12)){textSize=DensityUtil.tranSize(12);}
		YPoint = YPoint*radio;
		YLength = YLength*radio;

		
		displacement = displacement*radio;
		// With radio 1, (380 - 40) / 6 * 1.05 = 59.5 px between gridlines.
		YScale = (YLength-xyExtra)/6*1.05f;
		eachYLabel = (highPrice-lowPrice)/5;
		// Rounds to one decimal, half-even. For example, highPrice 100 and lowPrice 37 give 63/5 =
		// 12.6.
		eachYLabel = Float.valueOf(""+new BigDecimal(""+eachYLabel).setScale(1, BigDecimal.ROUND_HALF_EVEN)
				);
		// xScale equals YScale, so the grid cells are square.
		xScale = YScale;
		halfXLabel = xScale*4/5;
		circleSize=circleSize*radio;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// 设置画笔
		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#777777"));
		textPaint.setTextSize(textSize);

		
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.parseColor("#808b98"));
		
		selfPaint= new Paint();
		selfPaint.setStyle(Paint.Style.FILL);
		selfPaint.setAntiAlias(true);
		selfPaint.setColor(Color.parseColor("#ffc118"));
		selfPaint.setTextSize(textSize);
		selfPaint.setStrokeWidth(DensityUtil.tranSize(4));
		
		otherPaint = new Paint();
		otherPaint.setStyle(Paint.Style.FILL);
		otherPaint.setAntiAlias(true);
		otherPaint.setColor(Color.parseColor("#18b4ed"));
		otherPaint.setTextSize(textSize);
		otherPaint.setStrokeWidth(DensityUtil.tranSize(3));
		
		selectTextPaint = new Paint();
		selectTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		selectTextPaint.setAntiAlias(true);
		selectTextPaint.setColor(Color.WHITE);
		selectTextPaint.setTextSize(textSize);
		
		selectBkgPaint = new Paint();
		selectBkgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		selectBkgPaint.setAntiAlias(true);
		selectBkgPaint.setColor(Color.parseColor("#F6F6F6"));
		selectBkgPaint.setTextSize(textSize);
		
		selectCirclePaint = new Paint();
		selectCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		selectCirclePaint.setAntiAlias(true);
		selectCirclePaint.setColor(Color.RED);
		selectCirclePaint.setTextSize(textSize);
		
		// The grey selection band reads rectF, so rectF must be set whenever selectData is
		// non-empty.
		if(!selectData.equals(""))//选中后的矩形灰色背景
		{
			RectF rect = new RectF(rectF.left,YPoint-YLength+xyExtra,rectF.right,rectF.bottom);
			canvas.drawRect(rect, selectBkgPaint);
		}
		
		
		canvas.drawLine(xPoint,YPoint-YLength,xPoint,YPoint,linePaint);//Y轴
		canvas.drawLine(xPoint,YPoint - YLength, xPoint - 3, YPoint - YLength + 6, linePaint);
		canvas.drawLine(xPoint,YPoint - YLength, xPoint + 3, YPoint - YLength + 6, linePaint);

		canvas.drawLine(xPoint,YPoint,xPoint + xLength,YPoint,linePaint);//X轴
		canvas.drawLine(xPoint + xLength, YPoint, xPoint + xLength - 6, YPoint - 3 , linePaint);
		canvas.drawLine(xPoint + xLength, YPoint, xPoint + xLength - 6, YPoint + 3, linePaint);
		
		float nameX = 0;
		// The label x offset depends on the text length of highPrice. For example, "123.45" has 6
		// characters, which falls in the >4 branch, giving tranSize(10)*viewScale.
		if((""+highPrice).length()>10)
		{
			nameX = 0;
		}else if((""+highPrice).length()>8)
		{
			nameX =  DensityUtil.tranSize(5)*viewScale;
		}else if((""+highPrice).length()>4)
		{
			nameX = DensityUtil.tranSize(10)*viewScale;
		}else{
			nameX = DensityUtil.tranSize(35)*viewScale;
		}
		// Rows 0 to 3 show lowPrice plus (i+1) steps of eachYLabel, row 4 shows highPrice, and row
		// 5 draws only a line. lowPrice is drawn on the x axis after the loop.
		for (int i = 0; i < 6; i++)//横向网格线及Y轴刻度
		{
			canvas.drawLine(xPoint,YPoint-(i+1)*YScale,xPoint + xLength,YPoint-(i+1)*YScale,linePaint);
			try {
				if(i==4)
				{
					canvas.drawText(""+highPrice,nameX,YPoint-(i+1)*YScale,textPaint);
				}else if(i<4)
				{
					canvas.drawText(""+new BigDecimal(String.valueOf(lowPrice+eachYLabel*(i+1))).setScale(1, BigDecimal.ROUND_HALF_EVEN) ,nameX,YPoint-(i+1)*YScale,textPaint);
				}
			} catch (Exception e) 
			{
			}
		}
			canvas.drawText(""+lowPrice,nameX,YPoint,textPaint);
		// Every label gets a vertical line, but only the first and last get text, shifted left by
		// halfXLabel.
		for (int i = 0; i < XLabel.length; i++)
		{//纵向网格线及X轴刻度
			try 
			{
				
				canvas.drawLine(xPoint+(i+1)*xScale,YPoint,xPoint+(i+1)*xScale,YPoint-YLength,linePaint);
				if(i==0||i==(XLabel.length-1))
				{
					canvas.drawText(XLabel[i],xPoint+(i+1)*xScale-halfXLabel,YPoint+8*displacement,textPaint);//X轴底下的刻度
				}
			}catch (Exception e) { }
		}
		// Each curve is drawn as segments between consecutive points, so a list with a single
		// point draws nothing.
		try {
    		if(c!= null && c.self_curve  != null && !c.self_curve.isEmpty()){
    		for (int i = 0; i < c.self_curve.size(); i++) {
    			if(i>0){
        			Curve.CurvePoint cp_last = c.self_curve.get(i-1);
        			RectF p_last = getPoint(cp_last);
        			Curve.CurvePoint cp = c.self_curve.get(i);
        			RectF p = getPoint(cp);
    				canvas.drawLine(p_last.left, p_last.top, p.left, p.top,selfPaint);
    			}
    		}
    	}
    	
    	if(c!= null && c.other_curve != null && !c.other_curve.isEmpty()){
    		for (int i = 0; i < c.other_curve.size(); i++) {
    			if(i>0){
        			Curve.CurvePoint cp_last = c.other_curve.get(i-1);
        			RectF p_last = getPoint(cp_last);
        			Curve.CurvePoint cp = c.other_curve.get(i);
        			RectF p = getPoint(cp);
    				canvas.drawLine(p_last.left, p_last.top, p.left, p.top,otherPaint);
    			}
    		}
    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private RectF getPoint(Curve.CurvePoint cp){
		// Divides pi by c.divunit, then clamps values below lowPrice or lowTime to the axis.
		// lowPrice maps to YPoint and highPrice to five gridlines up, matching the highPrice label
		// on row 4; the time span covers 9 xScale widths. Only left and top of the returned RectF
		// are used. If highPrice equals lowPrice, the float division gives NaN or infinity instead
		// of throwing.
		float pi = (float)cp.pi/c.divunit;
		float tm = cp.tm;
		
		float pi_d = 0;
		if(pi<=lowPrice){
			pi_d = 0;
		}else{
			pi_d = pi - lowPrice;
		}
		
		float tm_d = 0;
		if(tm<=lowTime){
			tm_d = 0;
		}else{
			tm_d = tm - lowTime;
		}
		
		float yy = YPoint - pi_d/priceDis*(5*YScale);
		float xx = xPoint + tm_d/timeDis*(9*xScale);
		RectF r = new RectF(xx, yy, 0, 0);
		return r;
	}
	
	/* 纵坐标的定位 */
	private float YCoord(String y0)
	{
		// Returns -999 if y0 does not parse; otherwise it counts y0 in eachYLabel steps up from
		// YPoint.
		float y =  - 999;
		try {
			y = Float.parseFloat(y0);
			y = YPoint - (YScale * y /  eachYLabel);
		} catch (Exception e) { }
		return y;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and uses the screen size saved by SetInfo, which is 0 until
		// SetInfo runs. The wide case sizes the view as label count * xScale + 50 + xPoint.
		if(xLength>screenWidth){
			int with = (int)(XLabel.length*xScale + 50 + xPoint);
			setMeasuredDimension( with , screenHeight);
		}else{
			setMeasuredDimension( screenWidth , screenHeight);
		}
	}
}
