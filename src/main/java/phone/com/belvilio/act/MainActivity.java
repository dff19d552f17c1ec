/*
 * Hosts four tab pages in one container, creating each page only the first time its tab is chosen
 * and then switching by hiding every page view but the selected one. It keeps itself and the
 * logged-in user in static fields, so other screens can read the user and call refreshUnreadCount.
 * A receiver registered in onCreate and removed in onDestroy updates the user, the unread badge
 * and the "mine" page on login and logout. The unread count is fetched on a worker thread and
 * stored in CodeConst, then the badge is redrawn on the UI thread.
 */
package phone.com.belvilio.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.JsonUtils;
import com.belvilio.mmutils.push.PushService;
import com.quaberio.quaberio.R;

import org.json.JSONObject;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.fragment.MineFragment;
import phone.com.belvilio.fragment.ModelFragment;
import phone.com.belvilio.fragment.RemindFragment;
import phone.com.belvilio.fragment.SaleFragment;
import phone.com.belvilio.fragment.WebsiteFragment;

/**
 * 主界面：底部四个标签（特惠、提醒、海淘、我的），各放一个 ModelFragment。
 * 持有当前登录用户（随登录、登出广播更新）、消息未读标记和推送开关。
 */
public class MainActivity extends BaseAct implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy; refreshUnreadCount does nothing while it is null.
	 */
	public static MainActivity instance;
	/**
	 * Loaded from the saved user at startup, replaced on login and set to null on logout;
	 * loadUnreadCount only requests while it is non-null and logged in.
	 */
	public static User user;

	public static final String KEY_DISCOUNT = "DiscountFragment";
	/**
	 * Index i ties key, tab and page together: KEYS[i], tabs[i], fragments[i] and
	 * createFragment(i), so 0 is sale, 1 remind, 2 website and 3 mine.
	 */
	private static final String[] KEYS = { KEY_DISCOUNT, RemindFragment.Key, WebsiteFragment.Key, MineFragment.Key };

	/**
	 * A slot stays null until its tab is first shown.
	 */
	private final ModelFragment[] fragments = new ModelFragment[KEYS.length];
	private TextView[] tabs;
	private TextView unreadCount;
	/**
	 * Starts at -1 so the first switch, to index 0, is not skipped as the page already shown.
	 */
	private int current = -1;

	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login and logout actions are registered, so the else branch handles logout.
			if (LoginAct.BROADCAST_ACTION_LOGINED.equals(intent.getAction())) {
				User logined = (User) intent.getSerializableExtra(User.class.getName());
				// Falls back to the saved user when the broadcast carries none.
				user = logined != null ? logined : User.getUser(context);
				loadUnreadCount();
			} else {
				user = null;
				// Logout zeroes the count so the badge is hidden at once.
				CodeConst.unreadedMessageCount = 0;
				refreshUnreadCount();
			}
			// "我的"页按登录状态重画头部（登录或编辑资料、昵称、头像）
			updateMine();
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从编辑昵称、头像等界面回来时，"我的"页按保存的用户重画头部
		updateMine();
	}

	private void updateMine() {
		// fragments[3] is null until the mine tab has been opened; instanceof is then false and
		// nothing is redrawn.
		if (fragments[3] instanceof MineFragment) {
			((MineFragment) fragments[3]).updateData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		user = User.getUser(this);
		setContentView(R.layout.act_main);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_sale), (TextView) findViewById(R.id.main_tab_remind),
				(TextView) findViewById(R.id.main_tab_website), (TextView) findViewById(R.id.main_tab_mine) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		unreadCount = (TextView) findViewById(R.id.main_unread_count);

		IntentFilter filter = new IntentFilter();
		filter.addAction(LoginAct.BROADCAST_ACTION_LOGINED);
		filter.addAction(LoginAct.BROADCAST_ACTION_LOGOUT);
		registerReceiver(loginReceiver, filter);

		// Shows the sale page first, which also sets current to 0.
		switchCacheContent(KEY_DISCOUNT);
		if (isPushEnabled()) {
			startService(new Intent(this, PushService.class));
		}
		loadUnreadCount();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);
		// Cleared only while it still points here, so a newer MainActivity that has already
		// replaced it keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				switchCacheContent(KEYS[i]);
			}
		}
	}

	/**
	 * 切换到 key 对应的标签页；第一次显示时才创建并加载它。
	 */
	public void switchCacheContent(String key) {
		int index = -1;
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i].equals(key)) {
				index = i;
			}
		}
		// An unknown key leaves index at -1, and choosing the tab already shown does nothing.
		if (index < 0 || index == current) {
			return;
		}
		ModelFragment fragment = fragments[index];
		if (fragment == null) {
			fragment = createFragment(index);
			fragment.setCurrentKey(key);
			fragments[index] = fragment;
			ViewGroup container = (ViewGroup) findViewById(R.id.main_fragment_container);
			// The sale page's view is inflated and added straight into the container instead of
			// going through the fragment manager.
			if (fragment instanceof SaleFragment) {
				// 特惠页只提供视图：先交给它 Context 再 inflate
				container.addView(((SaleFragment) fragment).onCreateView(this, getLayoutInflater(), container, null));
			} else {
				// commitAllowingStateLoss lets the add go through even after the activity's state
				// has been saved.
				getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, fragment, key)
						.commitAllowingStateLoss();
			}
		}
		for (int i = 0; i < fragments.length; i++) {
			// Takes the fragment's own view when it has one, else its getMainView(); a page whose
			// view is still null is skipped, but its tab is still marked.
			View content = fragments[i] == null ? null
					: fragments[i].getView() != null ? fragments[i].getView() : fragments[i].getMainView();
			if (content != null) {
				content.setVisibility(i == index ? View.VISIBLE : View.GONE);
			}
			tabs[i].setSelected(i == index);
		}
		current = index;
		// For example, the first tap on "remind" gives index 1 and, while nothing is loaded yet,
		// loads it after 300 ms; later taps on a loaded page do not reload.
		if (!fragment.isLoadedData() && (index == 1 || index == 2)) {
			// 提醒和海淘页不自己加载数据，第一次显示时由这里加载
			fragment.loadDataPostDelayed(300);
		}
	}

	private ModelFragment createFragment(int index) {
		switch (index) {
		case 0:
			return new SaleFragment();
		case 1:
			return new RemindFragment();
		case 2:
			return new WebsiteFragment();
		default:
			return new MineFragment();
		}
	}

	/**
	 * 按 CodeConst.unreadedMessageCount 显示或隐藏"提醒"标签上的未读数。
	 */
	public static void refreshUnreadCount() {
		// Copies the static field so the Runnable uses this same activity even if instance changes
		// before it runs.
		final MainActivity activity = instance;
		if (activity == null) {
			return;
		}
		// Callers include the loader thread, so the badge views are only touched on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = CodeConst.unreadedMessageCount;
				activity.unreadCount.setText(String.valueOf(count));
				activity.unreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void loadUnreadCount() {
		// Snapshot of the user, so the request uses the uid of the user at call time even if a
		// logout clears the field meanwhile.
		final User current = user;
		if (current == null || !current.isLogin) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = HttpUtil.doGet(CodeConst.getUnreadMessageCountUrl(current.uid));
				try {
					// The count is read from the "data" field; a null or non-JSON reply throws, is
					// only logged and leaves the badge as it was.
					int count = JsonUtils.getInt(new JSONObject(json), "data");
					// A negative count is stored as 0, so for example -1 hides the badge.
					CodeConst.unreadedMessageCount = Math.max(count, 0);
					refreshUnreadCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public boolean isPushEnabled() {
		return PushService.isPushOpen();
	}

	/**
	 * 打开或关闭推送：保存开关并启动或停止推送服务。
	 */
	public void openOrClosePush() {
		// Flips the saved setting: if push is on it is switched off and the service stopped,
		// otherwise switched on and started.
		boolean open = !isPushEnabled();
		PushService.setPushOpen(open);
		Intent service = new Intent(this, PushService.class);
		if (open) {
			startService(service);
		} else {
			stopService(service);
		}
	}
}
