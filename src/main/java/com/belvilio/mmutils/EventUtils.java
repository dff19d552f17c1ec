package com.belvilio.mmutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class EventUtils {
    private Context context;
    private boolean allowDoubleTap = false;
    private int downX, downY, upX, upY;
    private long downTime = 0;
    private long upTime = 0;
    private DensityUtil densityUtil;
    private boolean isAllowNextTouchDouble = false;
    private long firstUpTime = -1;
    private long secondUpTime = -1;
    public boolean doubleClickFlag = false;
    private Callback callback;
    private long twiceTimeSpace = 500;

    public interface Callback {

        void onDoubleTap();

        void onSingleTap();

    };

    public EventUtils(Context context, boolean allowDoubleTap, Callback callback) {
        this.context = context;
        this.callback = callback;
        if (callback == null) {
            throw new RuntimeException();
        }
        densityUtil = new DensityUtil(context);
        this.allowDoubleTap = allowDoubleTap;
    }

    public void onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downTime = System.currentTimeMillis();
            downX = (int) (event.getRawX());
            downY = (int) (event.getRawY());
            isAllowNextTouchDouble = false;
            if (downX > 0 && upX > 0) {
                if (Math.abs(downX - upX) < densityUtil.dip2px(20)) {
                    isAllowNextTouchDouble = true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // 屏幕坐标系中的坐标
            upX = (int) (event.getRawX());
            upY = (int) (event.getRawY());
            upTime = System.currentTimeMillis();

            if (firstUpTime == -1) {
                firstUpTime = upTime;
            } else if (secondUpTime == -1) {
                secondUpTime = upTime;
            }
            if (allowDoubleTap) {
                if (firstUpTime != -1 && secondUpTime != -1) {
                    if (Math.abs(secondUpTime - firstUpTime) < twiceTimeSpace && isAllowNextTouchDouble) {
                        firstUpTime = -1;
                        secondUpTime = -1;
                        isAllowNextTouchDouble = false;
                        doubleClickFlag = true;
                        handler.postDelayed(new DoubleClickTask(), twiceTimeSpace + 10);
                        callback.onDoubleTap();
                        return;
                    } else {
                        firstUpTime = secondUpTime;
                        secondUpTime = -1;
                    }
                }
            }
            if (upTime - downTime < 400) {
                if (Math.abs(downX - upX) < densityUtil.dip2px(20) && Math.abs(downY - upY) < densityUtil.dip2px(20)) {
                    handler.postDelayed(new SignleClickTask(), twiceTimeSpace);
                }
            }
            break;
        }
    }

    // 处理单击事件与双击标志重置消息
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // 自定义单击事件
                if (!doubleClickFlag) {
                    callback.onSingleTap();
                }
                break;
            case 2:
                doubleClickFlag = false;
                break;
            }
        }
    };

    // 双击间隔时间后，重置双击标志
    public class DoubleClickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 2;
            EventUtils.this.handler.sendMessage(message);
        }
    }

    // 双击间隔时间后，发送单击事件
    public class SignleClickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            EventUtils.this.handler.sendMessage(message);
        }
    }
}
