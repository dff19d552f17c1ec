/*
 * Lets the user pick a courier from a grouped, indexed list and returns the choice to the caller.
 * With an intent type of 1 there are two steps, a cross-border carrier and then a forwarding
 * carrier, tracked by expressType moving from "1" to "2". Any other type loads domestic carriers
 * once. loadData fetches the list on a background thread, and sort orders it on the UI thread into
 * a popular group plus first-character groups. setIndex builds the side index that jumps to each
 * group header, and setResultAndBack puts the chosen beans into the result intent and finishes.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phone.com.belvilio.adapter.ExpressChooseListAdapter;
import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.merge.TitleBar;
import phone.com.belvilio.util.ExpressUtils;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.PullToRefreshListView;

public class ExpressChooseAct extends CommonAct {

	PullToRefreshListView listView ;
	LinearLayout loading;
	LinearLayout indexContainer;

	String expressJsonString = "";

	/**
	 * Group header labels in display order; filled by sort and read by setIndex.
	 */
	ArrayList<String> index = new ArrayList<String>();

	/**
	 * Maps each header label to its row position in the adapter's list, so the side index can
	 * scroll there.
	 */
	HashMap<String,Integer> indexPositionMap = new HashMap<String,Integer>();

	ExpressChooseListAdapter adapter;

	Handler handler = new Handler();

	private TitleBar titleBar;

	public final static String DATA_expressOversea = "data_expressOversea";
	public final static String DATA_expressTransport = "data_expressTransport";
	public final static String DATA_expressDomestic = "data_expressDomestic";

	public int type = 1;//1表示跨国转运，其他表示国内快递
	public String expressType = "1";//1表示跨国,2表示转运,0默认表示国内
	public ExpressBean expressOversea = null;
	public ExpressBean expressTransport = null;
	public ExpressBean expressDomestic = null;

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_choose_act);

		setupView();
		setType();
		loadData();
	}

	/**
	 * Reads the mode from the intent extra "type", defaulting to 0 (domestic). expressType must
	 * only ever be assigned string literals, because the checks elsewhere compare it by identity
	 * with ==.
	 */
	private void setType(){
		type = getIntent().getIntExtra("type", 0);
		if(type == 1){
			expressType = "1";
			titleBar.setTitle(getString(R.string.express_choose_oversea));
		}else{
			expressType = "0";
			titleBar.setTitle(getString(R.string.express_choose_domestic));
		}
	}

	private void setupView(){
		titleBar = (TitleBar) findViewById(R.id.title);
		titleBar.refreshLayout();
		titleBar.setCallback(new TitleBar.Callback(){

			@Override
			public void OnActionLeft() {
				// In the forwarding step, back returns to the cross-border step and reloads that
				// list instead of closing.
				if("2"==expressType){
					expressType = "1";
					titleBar.setTitle(getString(R.string.express_choose_oversea));
					loadData();
					return ;
				}
				finish();
				overridePendingTransition(R.anim.stand, R.anim.push_right_out);
			}

			@Override
			public void OnActionRight() {
			}

			@Override
			public void OnActionRightTwo() {
			}
		});
		listView = (PullToRefreshListView)findViewById(R.id.listview);
		loading = (LinearLayout)findViewById(R.id.loading);
		indexContainer = (LinearLayout)findViewById(R.id.indexContainer);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)indexContainer.getLayoutParams();
		p.width = DensityUtil.tranSize(40);
		indexContainer.setPadding(0, DensityUtil.tranSize(10), 0, DensityUtil.tranSize(10));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are plain strings, so only ExpressBean items count as selections.
				Object item = adapter.getItem(position);
				if(item instanceof ExpressBean){
					if("1"==expressType){
						expressOversea = (ExpressBean)item;
						expressType = "2";//第一步选跨国，第二步选转运
						titleBar.setTitle(getString(R.string.express_choose_transport));
						loadData();
					}else if("2"==expressType){
						expressTransport = (ExpressBean)item;
						setResultAndBack();
					}else{
						expressDomestic = (ExpressBean)item;
						setResultAndBack();
					}

				}
			}
		});
	}

	/**
	 * A two-step pick returns both the cross-border and the forwarding bean; a domestic pick
	 * returns one bean under its own key.
	 */
	public void setResultAndBack(){
		//写入结果
		Intent data = new Intent();
		if(type == 1){
			data.putExtra(DATA_expressOversea, expressOversea);
			data.putExtra(DATA_expressTransport, expressTransport);
		}else{
			data.putExtra(DATA_expressDomestic, expressDomestic);
		}
		setResult(RESULT_OK, data);

		//关闭
		finish();
	}

	protected void loadData() {

		loading.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ExpressBean> list = ExpressUtils.getExpressList(expressType);
				// A null list is shown as an empty one, so the loading view hides and the previous
				// adapter is replaced. Sorting runs on the UI thread, which also reads the index.
				handler.post(new Runnable() {
					@Override
					public void run() {
						sort(list==null ? new ArrayList<ExpressBean>() : list);
					}
				});
			}
		}).start();
	}

	/**
	 * Inserts each bean in pinyin order into the full list and, if its popular flag is "1", also
	 * into the popular list, so popular carriers appear twice. The output interleaves header
	 * strings with beans. Example: pinyin shentong (popular), Ems and zhongtong give 热, shentong,
	 * E, Ems, s, shentong, z, zhongtong, with 热 at 0, E at 2, s at 4 and z at 6 in
	 * indexPositionMap.
	 */
	private synchronized void sort(ArrayList<ExpressBean> list){

		if(list==null)return ;

		ArrayList<ExpressBean> newList = new ArrayList<ExpressBean>();
		ArrayList<ExpressBean> popular = new ArrayList<ExpressBean>();
		index.clear();
		indexPositionMap.clear();

		int length = list.size();

		for(int i=0;i<length;i++){
			ExpressBean bean = list.get(i);
			if("1".equals(bean.popular))findPosition(popular,bean);
			findPosition(newList,bean);
		}

		final ArrayList<Object> finalList = new ArrayList<Object>();

		//热门,总是在第一位
		if(!popular.isEmpty()){
			finalList.add("热");
			index.add("热");
			indexPositionMap.put("热", 0);
			finalList.addAll(popular);
		}

		//新列表
		if(!newList.isEmpty()){
			int newLength = newList.size();
			String firstChar = null;
			Pattern p=Pattern.compile("[a-zA-Z]");//验证是否是字母
			Matcher m=null;
			for(int j=0;j<newLength;j++){

				ExpressBean beanTemp = newList.get(j);
				// Uses the first character of pinyin as written, so each bean needs a non-empty
				// pinyin; a character that is not a letter groups under #.
				firstChar = beanTemp.pinyin.substring(0,1);

				m=p.matcher(firstChar);
				//如果首位不是字母，则放#组，否则使用自己的分组
				if(!m.matches()) firstChar = "#";
				//开始分组

				if(!index.contains(firstChar)){
					finalList.add(firstChar);
					index.add(firstChar);
					indexPositionMap.put(firstChar, finalList.size()-1);
					finalList.add(beanTemp);
				}else{
					finalList.add(beanTemp);
				}
			}
		}

		// The adapter is swapped and the index rebuilt on the UI thread; in domestic mode ("0")
		// the adapter callback does nothing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				//生成adapter，并且append到listview
				adapter = new ExpressChooseListAdapter(ExpressChooseAct.this, finalList, listView,expressType, new ExpressChooseListAdapter.Callback() {

					@Override
					public void onTypeChange() {
						// 1则进入转运选择，2则返回结果
						if("1"==expressType){
							expressType = "2";
							titleBar.setTitle(getString(R.string.express_choose_transport));
							loadData();
						}else if("2"==expressType){
							setResultAndBack();
						}
					}
				});
				listView.setAdapter(adapter);
				//隐藏loading
				loading.setVisibility(View.GONE);
				//写入索引表
				setIndex();
			}
		});
	}



	/**
	 * Rebuilds the side index from scratch on each load; each label scrolls the list to the header
	 * row recorded for it.
	 */
	protected void setIndex(){
		indexContainer.removeAllViews();
		if(index==null||index.isEmpty())return ;
		int indexLength = index.size();
		for(int i=0;i<indexLength;i++){
			final String indexTag = index.get(i);
			MyTextView tv = new MyTextView(ExpressChooseAct.this);
			tv.setText(indexTag);
			tv.setTextSize(DensityUtil.tranSize(20));
			tv.setPadding(DensityUtil.tranSize(8), DensityUtil.tranSize(6), DensityUtil.tranSize(8), DensityUtil.tranSize(6));
			tv.setTextColor(getResources().getColor(R.color.index_text_color));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(indexPositionMap!=null&&indexPositionMap.containsKey(indexTag)){
						listView.setSelection(indexPositionMap.get(indexTag));
					}
				}
			});
			indexContainer.addView(tv);
		}
	}

	/**
	 * Newbean goes before the first element whose pinyin compares greater ignoring case, so beans
	 * with equal pinyin keep their arrival order. Example: into [anneng, yunda], baishi is
	 * inserted at position 1.
	 */
	private void findPosition(ArrayList<ExpressBean> list,ExpressBean newBean){
		if(!list.isEmpty()){
			int length = list.size();
			boolean find = false;
			for(int i=0;i<length;i++){
				ExpressBean bean = list.get(i);
				//找到第一个比自己大的对象，如果有则插入其前，否则追加到尾部
				if(newBean.pinyin.compareToIgnoreCase(bean.pinyin)<0){
					list.add(i,newBean);
					find = true;
					break;
				}
			}
			if(!find)list.add(newBean);
		}else list.add(newBean);
	}
}
