/*
 * Shows the brands passed in through the intent as one alphabetical list, with a letter side bar
 * for jumping and a search box for filtering. onCreate turns each brand into a SortModel carrying
 * its first pinyin letter, sorts the models with PinyinComparator and gives them to a
 * MySortAdapter. Each keystroke in the search box refilters the full sorted list and pushes the
 * result to the same adapter. Tapping a row opens SaleSearchResultAct with that row's SortModel.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import phone.com.belvilio.MyUtil.MySortAdapter;
import phone.com.belvilio.MyUtil.PinYinKit;
import phone.com.belvilio.MyUtil.PinyinComparator;
import phone.com.belvilio.MyUtil.SearchEditText;
import phone.com.belvilio.MyUtil.SideBar;
import phone.com.belvilio.MyUtil.SortAdapter;
import phone.com.belvilio.MyUtil.SortModel;
import phone.com.belvilio.MyUtil.ViewHolder;
import phone.com.belvilio.bean.AllBrandBean;
import phone.com.belvilio.util.LayoutUtils;

/**品牌选择
 */
public class BrandChooseAct extends CommonAct implements View.OnClickListener {

	private TextView dialogTxt;
	private ListView sortListView;
	private SideBar sideBar;
	private View back_view;
	private SearchEditText mSearchEditText;
	private MySortAdapter mySortAdapter;
	private SortAdapter adapter;
	/**
	 * Full sorted list built once in onCreate; every filter pass starts from it, and it is shown
	 * again when the search box is emptied.
	 */
	private List<SortModel> sortModelList;
	public PinyinComparator comparator = new PinyinComparator();
	ArrayList<AllBrandBean> AllBrandBeans = new ArrayList<AllBrandBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_brand_choose);
		AllBrandBeans = (ArrayList<AllBrandBean>) getIntent().getSerializableExtra(
				"allbrand");
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sild_bar);
		dialogTxt = (TextView) findViewById(R.id.txt_dialog);
		sideBar.setmTextDialog(dialogTxt);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String letter) {
				// 该字母首次出现的位置
				int position = mySortAdapter.getPositionForSection(letter
						.charAt(0));
				// -1 means no row starts with the letter, so the list stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.brand_choose_list);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 过滤后列表显示的是 adapter 里的数据，按显示的行取
				SortModel bean = mySortAdapter.getItem(position);
				Intent intent = new Intent(BrandChooseAct.this, SaleSearchResultAct.class);
				intent.putExtra(SaleSearchResultAct.IntentKey_all_brand, bean);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				
			}
			
		});
		try {
			//获取数据 添加拼音，然后转化成实体对象集合
			sortModelList = filledData();
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		//按照拼音首字母进行排序
		Collections.sort(sortModelList, comparator);

		mySortAdapter = new MySortAdapter(this, sortModelList,R.layout.list_item_brand_choose) {
			@Override
			public void convert(ViewHolder helper, SortModel item) {
				helper.setText(R.id.brand_name, item.getName());
				helper.setImageByVolley(R.id.brand_logo, item.getlogo());
			}
		};
		sortListView.setAdapter(mySortAdapter);

		// 根据输入框输入值的改变来过滤搜索
		mSearchEditText = (SearchEditText) findViewById(R.id.txt_filter_edit);
		// The cursor stays hidden until the box is tapped; onClick turns it on.
		mSearchEditText.setCursorVisible(false);
		mSearchEditText.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every keystroke and filters the whole sorted list again, not the rows
				// already shown.
				try {
					// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
					filerData(s.toString());
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		LayoutUtils.doResize(this, (ViewGroup)findViewById(R.id.container));
	}

	/**
	 * Builds one SortModel for each brand, in input order, and works out the letter it is grouped
	 * under.
	 */
	private List<SortModel> filledData() throws BadHanyuPinyinOutputFormatCombination {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < AllBrandBeans.size(); i++) {
			SortModel sortModel = new SortModel();
			// The shown name joins both titles, so tagTitle "X" and tagName "Y" display as "X(Y)".
			// Search and the sort letter both use this joined text.
			sortModel.setName(AllBrandBeans.get(i).getTagTitle() + "("
					+ AllBrandBeans.get(i).getTagName() + ")");
			sortModel.setlogo(AllBrandBeans.get(i).getLogo());
			sortModel.setTagTitle(AllBrandBeans.get(i).getTagTitle());
			sortModel.setTagName(AllBrandBeans.get(i).getTagName());
			sortModel.setTag2(AllBrandBeans.get(i).getTag2());
			// 汉字转换成拼音
			String pinyin = PinYinKit.getPingYin(sortModel.getName());
			// Only the first pinyin character counts. A name whose pinyin starts with "n" is
			// grouped under "N", and one starting with "3" falls into "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();//获得首个汉字的第一个字符
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void filerData(String filterStr) throws BadHanyuPinyinOutputFormatCombination {
		List<SortModel> fSortModels = new ArrayList<SortModel>();
		// 如果搜索框内容为空，就恢复原来的数据
		if (TextUtils.isEmpty(filterStr)) {
			// An empty query reuses the full list object itself, so the sort below reorders
			// sortModelList in place.
			fSortModels = sortModelList;
		} else {// 根据输入的内容来过滤数据
			fSortModels.clear();
			for (SortModel sortModel : sortModelList) {
				String name = sortModel.getName();
				// 两种匹配模式: 过滤出中英文名称, 包含输入字符 过滤出英文名称,以输入字符开头
				if (name.indexOf(filterStr.toString()) != -1
						|| PinYinKit.getPingYin(name).startsWith
								(filterStr.toString())
						|| PinYinKit.getPingYin(name)
								.startsWith(filterStr.toUpperCase().toString())) {
					fSortModels.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(fSortModels, comparator);
		mySortAdapter.updateListView(fSortModels);
	}
	
	/**
	 * 这里要利用mySortAdapter.updateListView方法更新list中的内容
	 */
	public void changeDatas(List<SortModel> mSortList, String str) {
		// Sorts the caller's list in place and shows it through the same adapter path that
		// filerData uses.
		Collections.sort(mSortList, comparator);  
        mySortAdapter.updateListView(mSortList); 
	}

	@Override
	public void onClick(View v) {
		
		// Only the search box and the back view are registered with this listener, so other clicks
		// do nothing.
		if (v == mSearchEditText) {
			mSearchEditText.setCursorVisible(true);
		} else if(v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
	}

}
