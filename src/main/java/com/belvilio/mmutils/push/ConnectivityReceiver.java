package com.belvilio.mmutils.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belvilio.mmutils.NetUtils;

/**
 * 监听网络连接变化的广播接收器
 * A receiver registered at run time for CONNECTIVITY_ACTION. When the network comes back (no
 * active network before, one now) it calls the ReceiveCallback, and when it was built for
 * PushService it asks the service to poll again at once (PushService.reRequest).
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	public interface ReceiveCallback {
		void AfterConnected();
	}

	private Context context;
	private ReceiveCallback receiveCallback;
	// state at the last check; only a change from false to true counts as "connected again"
	private boolean connected;

	public ConnectivityReceiver(Context context) {
		this.context = context;
		connected = NetUtils.checkNetWorkStatus(context);
	}

	public void setReceiveCallback(ReceiveCallback receiveCallback) {
		this.receiveCallback = receiveCallback;
	}

	public void registerConnectivityReceiver() {
		connected = NetUtils.checkNetWorkStatus(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}

	public void unregisterConnectivityReceiver() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		boolean nowConnected = NetUtils.checkNetWorkStatus(context);
		boolean cameBack = nowConnected && !connected;
		connected = nowConnected;
		if (!cameBack) {
			return;
		}
		if (context instanceof PushService) {
			((PushService) context).reRequest();
		}
		if (receiveCallback != null) {
			receiveCallback.AfterConnected();
		}
	}
}
