/*
 * A ViewPager whose paging can be switched off at run time. The lock flag stops both interception
 * and touch handling. disallowOnTouchEvent only makes onTouchEvent return false and leaves
 * interception to ViewPager.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SalmonViewPager extends ViewPager {
	private  boolean isViewPagerLock=false;
	private  boolean disallowOnTouchEvent=false;
	public SalmonViewPager(Context context) {
		super(context);
	}
	public SalmonViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 锁定时不拦截触摸事件，拦截时出现的异常被忽略
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		 boolean result=false;
		 if(isViewPagerLock){
		 }else{
			 result=true;
			 
				 // If the superclass throws, result keeps its value of true, so the gesture is
				 // still intercepted.
				 try {
					 result=super.onInterceptTouchEvent(event);
				} catch (Exception e) {
				}
		 }
		 return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isViewPagerLock||disallowOnTouchEvent){
			return false;
		}
		return super.onTouchEvent(event);
	}
	
	public boolean isViewPagerLock() {
		return isViewPagerLock;
	}
	public void setViewPagerLock(boolean isViewPagerLock) {
		this.isViewPagerLock = isViewPagerLock;
	}
	public boolean isDisallowOnTouchEvent() {
		return disallowOnTouchEvent;
	}
	public void setDisallowOnTouchEvent(boolean disallowOnTouchEvent) {
		this.disallowOnTouchEvent = disallowOnTouchEvent;
	}
	

}
