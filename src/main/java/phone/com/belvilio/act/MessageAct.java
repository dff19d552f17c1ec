package phone.com.belvilio.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import phone.com.belvilio.adapter.MessageListAdapter;
import phone.com.belvilio.bean.MessageListBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.PullToRefreshListView;

public class MessageAct extends CommonAct
{
	private MyTextView login_tv;
	private View back_view;
	
	private MessageListBean messageListBean = null;	
	private MessageListBean unReadMessageListBean = null;	
	
	private LinearLayout messageLoginContainer;
	private RelativeLayout messagecontainer;
	private PullToRefreshListView messageListView;
	private View messageEmptyTipView;
	private MessageListAdapter messageListAdapter;
	
	private LinearLayout messageLoading;
	
	private int messagePerPage = 20;//每页的显示数量为20
	private int messagePageNum = 0; //当前页数,messagePageNum要加上1才是真实的页数
	private String messageJsonString = null;
	private boolean ismessageLoading = false; //是否正在载入已读消息
	private boolean isLogin = false;
	
	private int currentapiVersion;		// 当前系统的SDK版本号
	private String version = "";
	
	private Handler handler = new Handler();
	
	protected void onCreate(android.os.Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		
		initView();
		initEvent();
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		try 
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		User user = User.getUser(MessageAct.this);
		isLogin = (user != null);
		if (isLogin)
		{
			loginAndLogoutReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					new Thread(new Runnable(){
						public void run()
						{
							if(LoginAct.BROADCAST_ACTION_LOGINED.equals(intent.getAction())){//登入
								loadMessage();
								refreshMessageList(true);
							}
						}
					}).start();
				}
			};
			IntentFilter loginAndLogout = new IntentFilter();
			loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGINED);
			loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGOUT);
			registerReceiver(loginAndLogoutReceiver,loginAndLogout);			
			messageLoginContainer.setVisibility(View.GONE);
			messagecontainer.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable(){
				public void run()
				{
					loadMessage();
					refreshMessageList(true);
				}
			}).start();
		}
		else 
		{			
			messageLoading.setVisibility(View.GONE);
			messagecontainer.setVisibility(View.GONE);
			messageLoginContainer.setVisibility(View.VISIBLE);
		}
		
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
	}
	
	private BroadcastReceiver loginAndLogoutReceiver;
	
	private void initView() 
	{
		back_view = findViewById(R.id.back_view);
		login_tv = (MyTextView) findViewById(R.id.login);
		messageLoginContainer=(LinearLayout) findViewById(R.id.login_container);
		messagecontainer = (RelativeLayout) findViewById(R.id.msg_container);
		messageListView = (PullToRefreshListView) findViewById(R.id.listview);
		messageListView.reLayout();
		messageEmptyTipView = findViewById(R.id.emptyTipView);
		messageLoading = (LinearLayout) findViewById(R.id.loading);
	}

	private void initEvent() 
	{
		back_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		
		login_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageAct.this, LoginAct.class);
				startActivity(intent);
				overridePendingTransition(R.anim.down_plus, R.anim.stand);
			}
		});
		
		//listview滚动加载监听
		ListPageLoadListener listPageLoadListener = new ListPageLoadListener()
		{
			public void loadNextPage()
			{
				if(!NetUtils.checkNetWorkStatus(CodeConst.context))
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							TopTipDialog topTipDialog = new TopTipDialog(MessageAct.this, false, getString(R.string.toast_network_error));
							topTipDialog.show();
						}
					});
					return;
				}
				
				if(messageListView != null && messageListAdapter != null)
				{
					loadMessageNext();
				}
			}
		};
				
		messageListView.setOnScrollListener(listPageLoadListener);
		
		messageListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// 下拉刷新数据
				new MessageRefreshTask().execute();
			}
		});
		
		//loading进度条
		messageLoading = (LinearLayout) findViewById(R.id.loading);
		if(messageListBean==null&&unReadMessageListBean==null)//无数据,显示等待
		{
			messageLoading.setVisibility(View.VISIBLE);
		}
		else 
		{
			messageLoading.setVisibility(View.GONE);
			if ((messageListBean==null || messageListBean.data.isEmpty())&&
					(unReadMessageListBean==null || unReadMessageListBean.data.isEmpty())) 
			{//没有内容提示
				messageEmptyTipView.setVisibility(View.VISIBLE);
			}
			else
			{
				messageEmptyTipView.setVisibility(View.GONE);
			}
			
			if(messageListAdapter==null)
			{
				messageListAdapter = new MessageListAdapter(
						MessageAct.this,
						messageListView,
						messageListBean==null?null:messageListBean.data,
						unReadMessageListBean!=null?unReadMessageListBean.data:null);
				messageListView.setAdapter(messageListAdapter);
			}
		}
	}
	
	
	
	public void loadMessage()
	{
		User user = User.getUser(MessageAct.this);
		if(user == null)
			return;
		
		synchronized (MMUtils.writeLock)
		{
			JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, true);
			messageJsonString = jsonCacheDao.getJSONContentString(CodeConst.getMessageListUrl(user.uid, messagePerPage, 0,version,currentapiVersion));
			jsonCacheDao.close();
		}
		
		if(messageJsonString != null)
		{
			final MessageListBean messageListBean = JsonManager.getMessageListBean(messageJsonString);
			if(messageListBean != null)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						setMessageListBeanAndRefresh(messageListBean);
					}
				});
			}
		}
	}
	
	public void refreshMessageList(boolean judgeCache)
	{
		if(!NetUtils.checkNetWorkStatus(MessageAct.this))
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					TopTipDialog topTipDialog = new TopTipDialog(MessageAct.this, false, getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
			return;
		}
		
		User user = User.getUser(MessageAct.this);
		if(user == null)
			return;
		
		if (judgeCache) 
			messageJsonString = null;
		
		//先加载未读信息
		loadUnreadMessage();
		//加载已读消息
		messagePageNum = 0;
		String messageJsonStringNew = HttpUtil.doGet(CodeConst.getMessageListUrl(user.uid, messagePerPage, 0,version,currentapiVersion));
		if((messageJsonString == null && messageJsonStringNew != null)||
				(messageJsonString != null && messageJsonStringNew != null && !messageJsonString.equals(messageJsonStringNew)))
		{
			final MessageListBean messageListBean = JsonManager.getMessageListBean(messageJsonStringNew);
			if(messageListBean != null)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						setMessageListBeanAndRefresh(messageListBean);
						CodeConst.unreadedMessageCount = 0;
						MainActivity.refreshUnreadCount();					
					}
				});
			}

			synchronized (MMUtils.writeLock)
			{
				JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
				jsonCacheDao.addOrUpdate(CodeConst.getMessageListUrl(user.uid, messagePerPage, 0,version,currentapiVersion), messageJsonStringNew);
				jsonCacheDao.close();

			}
		}
		
		
	}

	public void loadUnreadMessage()
	{
		if(!NetUtils.checkNetWorkStatus(MessageAct.this))
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					TopTipDialog topTipDialog = new TopTipDialog(MessageAct.this, false, getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
			return;
		}

		User user = User.getUser(MessageAct.this);
		if(user == null)
			return;
		String unreadMessageJsonString = HttpUtil.doGet(CodeConst.getUnreadMessageListUrl(user.uid));
		if (unreadMessageJsonString != null) 
		{
			final MessageListBean messageListBean = JsonManager.getMessageListBean(unreadMessageJsonString);
			if(messageListBean != null)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						setUnreadMessageListBeanAndRefresh(messageListBean);						
					}
				});
			}
		}
		
	}

	public void loadMessageNext()
	{
		if(ismessageLoading)
			return;

		ismessageLoading = true;

		if(!NetUtils.checkNetWorkStatus(MessageAct.this))
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					TopTipDialog topTipDialog = new TopTipDialog(MessageAct.this, false, getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
			ismessageLoading = false;
			return;
		}
		
		User user = User.getUser(MessageAct.this);
		if(user == null)
		{
			ismessageLoading = false;
			return;
		}
		
		messagePageNum++;
		String messageJsonStringNew = HttpUtil.doGet(CodeConst.getMessageListUrl(user.uid, messagePerPage, messagePageNum,version,currentapiVersion));
		
		if(messageJsonStringNew != null)
		{
			final MessageListBean messageListBean = JsonManager.getMessageListBean(messageJsonStringNew);
			if(messageListBean != null)
			{
				boolean temp_end = false;		//是否数据加载完毕了
				if(messageListBean.data.isEmpty() || messageListBean.data.size() < messagePerPage)
				{
					temp_end = true;
				}
				final boolean end = temp_end;

				handler.post(new Runnable()
				{
					public void run()
					{
						addMessageListBeanAndRefresh(messageListBean, end);
					}
				});
			}
			else
			{
				messagePageNum--;
			}
		}
		else
		{
			messagePageNum--;
		}

		ismessageLoading = false;
	}
	
	
	public void addMessageListBeanAndRefresh(MessageListBean messageListBean, boolean end)
	{
		if(messageListAdapter != null)
		{
			if(messageListBean != null)
			{
	            messageListAdapter.addReadedList(messageListBean.data, end);
	            messageListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void setMessageListBeanAndRefresh(MessageListBean messageListBean)
	{
		this.messageListBean = messageListBean;
		if(messageListBean != null)
		{
			if ((this.messageListBean==null || this.messageListBean.data.isEmpty())&&
					(unReadMessageListBean==null || unReadMessageListBean.data.isEmpty())) 
			{//没有内容提示
				messageEmptyTipView.setVisibility(View.VISIBLE);
			}
			else
			{
				messageEmptyTipView.setVisibility(View.GONE);
			}
			messageLoading.setVisibility(View.GONE);
	
			if(messageListAdapter == null)
			{
				messageListAdapter = new MessageListAdapter(
						MessageAct.this,
						messageListView, 
						messageListBean.data,
						null);
				messageListView.setAdapter(messageListAdapter);
			}
			else
			{
				messageListAdapter.setReadedList(messageListBean.data);
	            messageListAdapter.notifyDataSetChanged();
			}
		}
		else 
		{
			messageLoading.setVisibility(View.VISIBLE);
		}
	}
	
	public void setUnreadMessageListBeanAndRefresh(MessageListBean messageListBean)
	{
		this.unReadMessageListBean = messageListBean;
		if(unReadMessageListBean != null)
		{
			if ((this.messageListBean==null || this.messageListBean.data.isEmpty())&&
					(unReadMessageListBean==null || unReadMessageListBean.data.isEmpty())) 
			{//没有内容提示
				messageEmptyTipView.setVisibility(View.VISIBLE);
			}
			else
			{
				messageEmptyTipView.setVisibility(View.GONE);
			}
			
			messageLoading.setVisibility(View.GONE);
			
			if(messageListAdapter == null)
			{
				messageListAdapter = new MessageListAdapter(
						MessageAct.this,
						messageListView, 
						null,
						unReadMessageListBean.data);
				messageListView.setAdapter(messageListAdapter);
			}
			else
			{
				messageListAdapter.setUnreadList(unReadMessageListBean.data);
				messageListAdapter.notifyDataSetChanged();
			}
		}
		else 
		{
			messageLoading.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void onDestroy()
	{
		if(loginAndLogoutReceiver!=null){ 
			unregisterReceiver(loginAndLogoutReceiver);	
		}
		super.onDestroy();
	}

	//下拉刷新处理
	private class MessageRefreshTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params)
		{
			if(messageListView != null && messageListAdapter != null)
			{
				refreshMessageList(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			if(messageListView!=null)
			{
				messageListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	
	
	@Override
    protected void onResume()//自动刷新用
    {
		User user = User.getUser(MessageAct.this);
		isLogin = (user != null);
		if (isLogin)
		{
			messageLoginContainer.setVisibility(View.GONE);
			messagecontainer.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable(){
				public void run()
				{
					loadMessage();
					refreshMessageList(true);
				}
			}).start();
		}
		else 
		{			
			messageLoading.setVisibility(View.GONE);
			messagecontainer.setVisibility(View.GONE);
			messageLoginContainer.setVisibility(View.VISIBLE);
		}
		
        super.onResume();
        
    }
	
}
