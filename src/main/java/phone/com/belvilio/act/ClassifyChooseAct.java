/*
 * Lets the user browse a product category tree taken from an intent: top-level categories in a
 * one-row grid, the second level of the selected one in a list, and third-level entries as tag
 * clouds inside those rows. getSecondProduct rebuilds the second-level list, the third-level lists
 * and indexMap for the selected top-level index click_position, all read from the intent's JSON
 * string through JsonManager. Selecting another grid cell changes click_position, reruns
 * getSecondProduct and refreshes the list adapter. Tapping a list row or a tag opens
 * SaleSearchResultAct with the matching bean.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

import phone.com.belvilio.MyUtil.CommonAdapter;
import phone.com.belvilio.MyUtil.ViewHolder;
import phone.com.belvilio.bean.ProductBean;
import phone.com.belvilio.bean.SecondProductBean;
import phone.com.belvilio.bean.TagBean;
import phone.com.belvilio.bean.ThirdProductBean;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * 商品分类选择
 *
 */
public class ClassifyChooseAct extends CommonAct implements View.OnClickListener {

	private HorizontalScrollView horizontalScrollView;
	private GridView gridView;
	private ListView listView;
	private View back_view;
	private MyTextView title;
	private TagCloudView tagCloudView;
	private CommonAdapter<ProductBean> mAdapter;
	private CommonAdapter<SecondProductBean> secondAdapter;
	
	private int click_position = 0;
	private String JsonString = null;
	private boolean isFirst = true;
	
	/**
	 * Top-level categories from the intent; click_position indexes into this list.
	 */
	private List<ProductBean> ProductBeans = new ArrayList<ProductBean>();
	/**
	 * The list adapter holds this same list object, so it is refilled in place rather than
	 * replaced.
	 */
	private List<SecondProductBean> secondProductBeans = new ArrayList<SecondProductBean>();
	private List<List<SecondProductBean>> list_seondBeans = new ArrayList<List<SecondProductBean>>();
	private List<ThirdProductBean> beans = new ArrayList<ThirdProductBean>();
	/**
	 * Third-level lists kept only for second-level rows that have one, so these indexes are packed
	 * and can differ from row numbers; indexMap links the two.
	 */
	private List<List<ThirdProductBean>> thirdProductBeans = new ArrayList<List<ThirdProductBean>>();
	
	/**
	 * Maps a second-level row number to its index in thirdProductBeans.
	 */
	private SimpleArrayMap<Integer,Integer> indexMap = new SimpleArrayMap<Integer,Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_classify_choose);
		setFlingFinish(false);
		ProductBeans = (ArrayList<ProductBean>) getIntent().getSerializableExtra("allclassify");
		if(ProductBeans != null){
			ProductBeans.get(click_position).setIsClick(true);
		}else{
			// Without the category list nothing can be shown, so the screen closes and the return
			// stops the rest of setup.
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			return;
		}
		click_position = getIntent().getIntExtra("clickposition", 0);
		JsonString = getIntent().getStringExtra("json");
		 getSecondProduct();
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		title = (MyTextView)findViewById(R.id.title_text);
		title.setText(ProductBeans.get(click_position).getTitle());
		listView = (ListView)findViewById(R.id.classfiy_listview);
		listView.setDivider(null);
		listView.setAdapter(secondAdapter = new CommonAdapter<SecondProductBean>(ClassifyChooseAct.this, secondProductBeans, R.layout.list_classify_item) {
						
					@Override
					public void convert(ViewHolder helper, SecondProductBean item) {
						// Row 0 is the synthetic entry that getSecondProduct inserts for the whole
						// top-level category.
						if(item.getPosition() == 0){
							helper.setText(R.id.classify_tv, "全部");
						}else{
							helper.setText(R.id.classify_tv, item.getTitle());
						}
						tagCloudView = helper.getView(R.id.tag_cloud_view);
						// Rows are recycled, so the tag cloud is hidden by default and shown only
						// for rows that have third-level entries.
						tagCloudView.setVisibility(View.GONE);
							
							if(indexMap.containsKey(item.getPosition())){
								// Clears tags left over from the recycled row before the new ones
								// are set.
								tagCloudView.removeAllViews();
								tagCloudView.setVisibility(View.VISIBLE);
								// beans is a field shared by all rows, so it is only replaced when
								// the packed index lies inside thirdProductBeans.
								if(indexMap.get(item.getPosition()) < thirdProductBeans.size()){
									beans = thirdProductBeans.get(indexMap.get(item.getPosition()));
								}
								final List<String> tags = new ArrayList<String>();
								final List<TagBean> tagBeans = new ArrayList<TagBean>();
								if(beans != null){
									for(int i = 0 ; i < beans.size() ; i++){
										tags.add(beans.get(i).getTitle());
										TagBean tagBean = new TagBean();
										tagBean.setTagTitle(beans.get(i).getTitle());
										tagBean.setTag2(ProductBeans.get(click_position).getTag2());
										tagBean.setTag3(item.getTag3());
										// The id must be integer text, because parseInt throws
										// NumberFormatException otherwise.
										tagBean.setTag4(Integer.parseInt(beans.get(i).getId()));
										tagBeans.add(tagBean);
									}
									tagCloudView.setTags(tags);
								}
								item.isFirst = false;
								tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener(){
	
									@Override
									public void onTagClick(int position) {
										ThirdProductBean bean = new ThirdProductBean();
										
										// Tag positions line up with tagBeans because tags and
										// tagBeans are filled in the same loop and in the same
										// order.
										bean.setTitle(tagBeans.get(position).getTagTitle());
										bean.setTag2(tagBeans.get(position).getTag2());
										bean.setTag3(tagBeans.get(position).getTag3());
										bean.setTag4(tagBeans.get(position).getTag4());
										Intent intent = new Intent(ClassifyChooseAct.this, SaleSearchResultAct.class);
										intent.putExtra(SaleSearchResultAct.IntentKey_third_product, bean);
										startActivity(intent);
										overridePendingTransition(R.anim.push_right_in,
												R.anim.push_left_out);
										
									}
									
								});
							}
					}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SecondProductBean bean = secondProductBeans.get(position);
				// Adds the top-level tag2 before sending, so the result screen gets both levels.
				bean.setTag2(ProductBeans.get(click_position).getTag2());
				Intent intent = new Intent(ClassifyChooseAct.this, SaleSearchResultAct.class);
				intent.putExtra(SaleSearchResultAct.IntentKey_second_product, bean);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			
		});
		gridView = (GridView)findViewById(R.id.classify_grid);
		// One column per category keeps the grid to a single row, which the horizontal scroll view
		// then scrolls.
		gridView.setNumColumns(ProductBeans.size());
		gridView.setAdapter(mAdapter = new CommonAdapter<ProductBean>(ClassifyChooseAct.this, ProductBeans, R.layout.horizontallistview_item) {
			
			@Override
			public void convert(ViewHolder helper, ProductBean item) {
				helper.setText(R.id.product_tv, item.getTitle());
				helper.setImageByUrl(R.id.product_iv, item.getCate_img());
				if(helper.getPosition() == click_position){
					helper.getConvertView().setBackgroundColor(Color.parseColor("#ececec"));
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the child index as the adapter position, which holds only while every cell
				// of the one-row grid is a laid-out child.
				gridView.getChildAt(click_position).setBackgroundColor(Color.parseColor("#FFFFFF"));
				view.setBackgroundColor(Color.parseColor("#ececec"));
				title.setText(ProductBeans.get(position).getTitle());
				click_position = position;
				// The list is rebuilt in place for the new category before the adapter is told to
				// redraw.
				getSecondProduct();
				secondAdapter.notifyDataSetChanged();
			}
		});
		LayoutUtils.doResize(this, (ViewGroup)findViewById(R.id.container));
	}
	
	private void getData(){
		
		for(int i = 0 ; i < ProductBeans.size() ; i++){
			secondProductBeans.clear();
			secondProductBeans.addAll(JsonManager.getSecondProductBean(JsonString, i));
			SecondProductBean mbean = new SecondProductBean();
	 		mbean.setTitle(ProductBeans.get(click_position).getTitle());
			mbean.setTag2(ProductBeans.get(click_position).getTag2());
			mbean.setPositon(0);
	 		secondProductBeans.add(0, mbean);
	 		list_seondBeans.add(secondProductBeans);
		}
		
		for(int i = 0 ; i < list_seondBeans.size() ; i++){
			for(int j = 1 ; j < secondProductBeans.size() ; j++){
				JsonManager.getThirdProductBean(JsonString, click_position, i-1);
			}
		}
		
	}
	/**
	 * 获取二级子目录
	 */
	private void getSecondProduct(){
		// The second-level list is rebuilt for the current category, and a header bean at index 0
		// stands for the whole category.
		secondProductBeans.clear();
		secondProductBeans.addAll(JsonManager.getSecondProductBean(JsonString, click_position));
		SecondProductBean mbean = new SecondProductBean();
 		mbean.setTitle(ProductBeans.get(click_position).getTitle());
		mbean.setTag2(ProductBeans.get(click_position).getTag2());
		mbean.setPositon(0);
 		secondProductBeans.add(0, mbean);
 		
 		thirdProductBeans.clear();
 		indexMap.clear();
 		int inx = 0;
 		// Starts at 1 to skip the header. The JSON index is i - 1 because the header shifted every
 		// row down by one.
 		for(int i = 1 ; i < secondProductBeans.size() ; i++){
 			List<ThirdProductBean> list = JsonManager.getThirdProductBean(JsonString, click_position, i - 1);
 			// Only non-null lists are stored. If rows 1 and 3 have lists and row 2 does not,
 			// indexMap becomes {1→0, 3→1}.
 			if(list != null){
 				thirdProductBeans.add(list);
 				indexMap.put(i, inx);
 				inx++;
 			}
 			
 		}
 		
 		getTagList();
		
	}
	/**
	 * 获取标签
	 */
	private void getTagList(){
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting the scroll lets the grid be laid out first, so getLeft gives the cell's real
		// position.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Leaves the selected cell 100 px from the left edge, so a cell at 400 px scrolls
				// the view to 300 px.
				horizontalScrollView.scrollTo(gridView.getChildAt(click_position).getLeft()-100, 0);
			}
		}, 5);
	}
	
	@Override
	public void onClick(View v) {
		if(v == back_view){
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
	}
}
