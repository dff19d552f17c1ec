/*
 * Shows a list of image URLs, passed in the "list" intent extra, as a swipeable full-screen pager
 * with a "n/total" counter, and closes on a single tap or the back key. The static index is read
 * as the starting page and rewritten each time scrolling settles. The download button copies the
 * current image from the cache directory into the download directory, or fetches it over the
 * network when no cached copy exists. While the activity is started, a broadcast receiver relays
 * download progress to the pager's progress views, which are found by tags built from the image
 * URL.
 */
package phone.com.belvilio.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MD5Util;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import phone.com.belvilio.adapter.PicTouchPagerAdapter;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.DownloadCustomView;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.SalmonViewPager;

public class PicTouchAct extends CommonAct{

	private SalmonViewPager viewpager;
	public static int index;
	private MyTextView indexView;
	private ArrayList<String> list;
	private DownloadReceiver receiver;
	private PicTouchPagerAdapter pagerAdapter;
	private ImageView pic_download;
	private Handler handler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFlingFinish(false);
		setContentView(R.layout.weibo_pic_touch);
		// The extra must be present, because setupViewGroup and the download button call methods
		// on this list.
		list=(ArrayList<String>)getIntent().getSerializableExtra("list");
		init();
		// The adapter is attached 300 ms after creation, so until then the pager is empty and
		// pagerAdapter stays null; the page listener checks for that.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setupViewGroup();
			}
		},300);
	}
	
	/***注册广播接收器**/
	@Override
	protected void onStart() {
		// One receiver instance is kept for the activity's life and registered on every start;
		// onStop unregisters it, so the two calls stay paired.
		if(receiver==null){
			receiver=new DownloadReceiver();
		}
		IntentFilter filter=new IntentFilter();
		filter.addAction("action.download.percent");
		registerReceiver(receiver, filter);
		super.onStart();
	}
	
	/***注销广播接收器***/
	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setupViewGroup(){
		pagerAdapter = new PicTouchPagerAdapter(PicTouchAct.this, list, viewpager);
		pagerAdapter.setCallback(new PicTouchPagerAdapter.Callback() {
			@Override
			public void onSingleTap() {
				finish();
				overridePendingTransition(R.anim.stand, R.anim.alpha_off);
			}
		});
		viewpager.setAdapter(pagerAdapter);
		// index is static, so it keeps the page from an earlier viewing unless it is set before
		// launch.
		viewpager.setCurrentItem(index);
		// For example, with index 0 and five URLs the counter reads "1/5"; with a single URL the
		// counter is hidden and no page listener is installed.
		if(list.size()>1){
			viewpager.setOnPageChangeListener(changeListener);
			indexView.setText((viewpager.getCurrentItem()+1)+"/"+list.size());
		}else{
			indexView.setVisibility(View.GONE);
		}
	}
	
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int paramInt) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int paramInt) {
			// State 0 is the idle state, so the counter and index change only once a swipe has
			// fully settled, not while it is still moving.
			switch (paramInt) {
			case 0:// 滑动停止
				if (pagerAdapter != null && viewpager != null) {
					indexView.setText((viewpager.getCurrentItem()+1)+ "/" + list.size());
					index = viewpager.getCurrentItem();
				}
				break;

			default:
				break;
			}
		}
	};

	
	private void init(){
		viewpager=(SalmonViewPager)findViewById(R.id.viewpager);
		indexView=(MyTextView)findViewById(R.id.index);
		pic_download=(ImageView)findViewById(R.id.pic_download);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		LayoutUtils.doResize(PicTouchAct.this,container);
		pic_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(MyAsyncImageLoader.isSDcardExist()){/**判断存储设备是否正常**/
					// For example, ".../thumbnail/a.jpg" becomes ".../bmiddle/a.jpg". The cache
					// file is named by the MD5 of that URL, and the saved copy keeps "a.jpg".
					String imgPath=list.get(viewpager.getCurrentItem());/**获取当前图片的缩放地址**/
					imgPath=imgPath.replace("thumbnail", "bmiddle");/**转换成当前图片的原始地址**/
					String imgName=MD5Util.getEncryptStringBy32(imgPath);/**获取本地图片的名称**/
					String tempUrl=CodeConst.SDCARD_IMG_ROOT_DIR+File.separator+imgName;/**图片存储的绝对路径**/
					String fileName=imgPath.substring(imgPath.lastIndexOf(File.separator)+1);/**获取文件名称**/
					String localUrl=CodeConst.SDCARD_DOWNLOAD_ROOT_DIR+File.separator+fileName;/**图片下载后的绝对路径**/
					FileInputStream fis=null;
					FileOutputStream fos=null;
					boolean downloadFlag=true;/**文件是否下载成功标示**/
					try {
						int len;
						byte[] buf;
						File from=new File(tempUrl);
						File to=new File(localUrl);
						// The tags are built from the converted URL; if that page's progress view
						// is visible and below 1, a "downloading" tip is shown and nothing is
						// saved.
						View progress_rl=viewpager.findViewWithTag(imgPath+"_progressbar");
						View customView=viewpager.findViewWithTag(imgPath+"_customView");
						if(progress_rl!=null&&progress_rl.getVisibility()==View.VISIBLE&&customView!=null&&(((DownloadCustomView)customView).getPercent()<1)){
							handler.post(new Runnable() {public void run() {
								TopTipDialog topTipDialog=new TopTipDialog(PicTouchAct.this, true,getString(R.string.download_downloading));
								topTipDialog.show();
							}});
							return;
						}
						// If there is no cached copy and the target file is missing, the image is
						// fetched over the network. If the target already exists, nothing is
						// written, but the success tip below still appears.
						if(!from.exists()||!from.canRead()){/**存储卡上没有图片缓存，则重新下载**/
							if(!to.exists()){/**文件不存在，则下载图片**/
								if(NetUtils.checkNetWorkStatus(CodeConst.context)){
									HttpUtil.saveFile(imgPath, localUrl);
								}else{
									downloadFlag=false;
									handler.post(new Runnable() {public void run() {
										TopTipDialog topTipDialog=new TopTipDialog(PicTouchAct.this, false,getString(R.string.download_downloaderror));
										topTipDialog.show();
									}});
								}
							}
						}else if(!to.exists()){// 本地不存在则拷贝
							// The parent folder of the target is created first, so that opening
							// the output stream does not fail on a missing directory.
							String filePath=localUrl.substring(0, localUrl.lastIndexOf(File.separator));
							File file=new File(filePath);
							if (!file.exists()) {
								file.mkdirs();
							}
							fis=new FileInputStream(from);
							fos=new FileOutputStream(to);
							buf=new byte[2048];
							// Copies in 2048-byte chunks until read returns no more data (-1).
							while((len=fis.read(buf))>0){
								fos.write(buf,0,len);
							}
						}
						// The flag is cleared only when there is no network, so every other path
						// that reaches this point reports the saved path.
						if(downloadFlag){
							handler.post(new Runnable() {public void run() {
								TopTipDialog topTipDialog=new TopTipDialog(PicTouchAct.this, true,getString(R.string.download_downloaddir)+to.getAbsolutePath());
								topTipDialog.show();
							}});
						}
					} catch (final Exception e) {
						e.printStackTrace();
						handler.post(new Runnable() {public void run() {
							TopTipDialog topTipDialog=new TopTipDialog(PicTouchAct.this, false,getString(R.string.download_downloaderror2));
							topTipDialog.show();
						}});
					}catch (OutOfMemoryError error){
						error.printStackTrace();
					}finally{
						// The two streams are closed in separate tries, so a failure closing one
						// still lets the other close; both stay null when the method returns
						// early.
						try {
							if(fis!=null){
								fis.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							if(fos!=null){
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else{/**手机无SDCard**/
					handler.post(new Runnable() {public void run() {
						TopTipDialog topTipDialog=new TopTipDialog(PicTouchAct.this, false,getString(R.string.download_downloaderror3));
						topTipDialog.show();
					}});
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so holding the key does not call finish
		// repeatedly; it closes with the same animation as a single tap.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.stand, R.anim.alpha_off);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**广播接收器**/
	class DownloadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Progress reaches a page only if its view currently exists in the pager; updates for
			// pages not yet created, or arriving before the adapter is set, are dropped.
			if("action.download.percent".equals(action)){
				Bundle bundle=intent.getExtras();
				if(bundle!=null){
					String imageUrl=bundle.getString("url");//图片标示
					float percent=bundle.getFloat("percent");//下载进度
					if(imageUrl!=null){
						View customView=viewpager.findViewWithTag(imageUrl+"_customView");
						if(pagerAdapter!=null&&customView!=null){
							((DownloadCustomView)customView).reflush(percent, false);
						}
					}
				}
			}
		}
		
	}
	
}
