/*
 * Shows supplier entries two per row in a ListView: the backing list is padded with a null so its
 * size is even, getCount reports half that size, and getView reads the pair at indexes 2p and 2p+1
 * for row p. Each filled cell gets a logo, up to three description tags and, when it has a website
 * URL, a click handler that opens a web page activity. Logos come from the shared async loader: a
 * cache hit is drawn at once, otherwise the callback finds the ImageView in the ListView by its
 * URL tag and draws the bitmap later. Tapping a cell opens a guide activity once per app version
 * code and the sale page after that.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.act.GuideHrefActivity;
import phone.com.belvilio.act.SaleHrefAct;
import phone.com.belvilio.bean.OverseaSuppliersBean;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.view.MyTextView;

public class OverseaSuppliersAdapter extends BaseAdapter {

    /**
     * Backing data shared with the caller and changed in place: the constructor and setList append
     * a null to an odd-sized list so that every row has two entries.
     */
    private ArrayList<OverseaSuppliersBean> list;

    private LayoutInflater inflater;

    private MyAsyncImageLoader myAsyncImageLoader;

    /**
     * Searched by tag in the image callback to find the logo view that still shows a given URL.
     */
    private ListView listview;
    private Context context;

    public OverseaSuppliersAdapter(Context c, ArrayList<OverseaSuppliersBean> list, MyAsyncImageLoader loader, ListView listview) {
        context = c;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // A null list stays null and getCount then returns 0. Example: five beans become six
        // entries, so there are 3 rows and the third shows bean 5 on the left and an empty right
        // cell.
        if (this.list != null) {
            // 每行显示两个，奇数个时补一个空位
            if (this.list.size() % 2 == 1) {
                this.list.add(null);
            }
        }
        myAsyncImageLoader = loader;
        this.listview = listview;
    }

    @Override
    public int getCount() {
        if (list != null && !list.isEmpty()) {
            // Integer division of the even size gives the row count, e.g. 6 entries give 3 rows.
            return list.size() / 2;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Each row holds two beans, so no single item is returned; getView reads the list
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list passed in is changed in place. As in the constructor, a null is appended to an odd
     * sized list so the last row has an empty right cell.
     */
    public void setList(ArrayList<OverseaSuppliersBean> l) {
        list = l;
        if (list != null && list.size() % 2 == 1) {
            list.add(null);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        HolderView holder;
        // Views are inflated and sized only for a new row; a recycled row reuses its holder, so
        // each cell's logo, tags, visibility and listener are set again below in both the filled
        // and the empty case.
        if (convertView == null) {
            holder = new HolderView();
            convertView = inflater.inflate(R.layout.oversea_supplier_item, null);

            holder.container = convertView.findViewById(R.id.container);

            holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.leftContainer);
            holder.leftLogo = (ImageView) convertView.findViewById(R.id.leftLogo);
            holder.leftTagContainer = (LinearLayout) convertView.findViewById(R.id.leftTagContainer);

            holder.leftTagOne = (MyTextView) convertView.findViewById(R.id.leftTagOne);
            holder.leftTagTwo = (MyTextView) convertView.findViewById(R.id.leftTagTwo);
            holder.leftTagThree = (MyTextView) convertView.findViewById(R.id.leftTagThree);


            holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.rightContainer);
            holder.rightLogo = (ImageView) convertView.findViewById(R.id.rightLogo);
            holder.rightTagContainer = (LinearLayout) convertView.findViewById(R.id.rightTagContainer);
            holder.rightTagOne = (MyTextView) convertView.findViewById(R.id.rightTagOne);
            holder.rightTagTwo = (MyTextView) convertView.findViewById(R.id.rightTagTwo);
            holder.rightTagThree = (MyTextView) convertView.findViewById(R.id.rightTagThree);

            // Sizing runs only at inflation because layout params and padding stay on the view
            // when it is recycled.
            resizeView(holder);

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Row p maps to entries 2p and 2p+1; the padding null keeps 2p+1 in range, e.g. row 2
        // reads entries 4 and 5.
        final OverseaSuppliersBean leftBean = list.get(position * 2);
        final OverseaSuppliersBean rightBean = list.get(position * 2 + 1);

        if (leftBean != null) {
            // The URL tag lets the image callback find this ImageView later; once the row is
            // recycled to another bean the tag changes and a late bitmap for the old URL no longer
            // matches it.
            holder.leftLogo.setTag(leftBean.logourl);
            // The default image is drawn first so a recycled row does not show the previous cell's
            // logo while the new one loads.
            holder.leftLogo.setBackgroundResource(R.drawable.discount_list_img_def);
            Bitmap cacheIcon = getImageBitmap(leftBean.logourl, leftBean.logourl);
            if (cacheIcon != null && !cacheIcon.isRecycled()) {
                cacheIcon.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                Drawable d1 = new BitmapDrawable(cacheIcon);
                holder.leftLogo.setBackgroundDrawable(d1);
            }
            // One tag view per desc entry, up to three; entries past the third are not shown and
            // unused tag views are hidden, which also clears tags left from a recycled row.
            // Example: two entries show tags one and two and hide tag three.
            if (leftBean.desc != null && !leftBean.desc.isEmpty()) {
                if (leftBean.desc.size() > 0) {
                    holder.leftTagOne.setText(leftBean.desc.get(0));
                    holder.leftTagOne.setVisibility(View.VISIBLE);
                } else {
                    holder.leftTagOne.setVisibility(View.GONE);
                }

                if (leftBean.desc.size() > 1) {
                    holder.leftTagTwo.setText(leftBean.desc.get(1));
                    holder.leftTagTwo.setVisibility(View.VISIBLE);
                } else {
                    holder.leftTagTwo.setVisibility(View.GONE);
                }

                if (leftBean.desc.size() > 2) {
                    holder.leftTagThree.setText(leftBean.desc.get(2));
                    holder.leftTagThree.setVisibility(View.VISIBLE);
                } else {
                    holder.leftTagThree.setVisibility(View.GONE);
                }

            } else {
                holder.leftTagOne.setVisibility(View.GONE);
                holder.leftTagTwo.setVisibility(View.GONE);
                holder.leftTagThree.setVisibility(View.GONE);
            }

            holder.leftContainer.setVisibility(View.VISIBLE);
            // Without a URL the listener is cleared so a recycled cell does not keep a handler
            // that opens the previous cell's site.
            if (leftBean.websiteurl != null && !"".equals(leftBean.websiteurl)) {
                holder.leftContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHref(leftBean.websiteurl);
                    }
                });
            } else {
                holder.leftContainer.setOnClickListener(null);
            }

        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the other cell stays in
            // its column.
            holder.leftContainer.setVisibility(View.INVISIBLE);
        }


        if (rightBean != null) {
            holder.rightLogo.setTag(rightBean.logourl);
            holder.rightLogo.setBackgroundResource(R.drawable.discount_list_img_def);
            Bitmap cacheIcon = getImageBitmap(rightBean.logourl, rightBean.logourl);
            if (cacheIcon != null && !cacheIcon.isRecycled()) {
                cacheIcon.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                Drawable d1 = new BitmapDrawable(cacheIcon);
                holder.rightLogo.setBackgroundDrawable(d1);
            }

            if (rightBean.desc != null && !rightBean.desc.isEmpty()) {
                if (rightBean.desc.size() > 0) {
                    holder.rightTagOne.setText(rightBean.desc.get(0));
                    holder.rightTagOne.setVisibility(View.VISIBLE);
                } else {
                    holder.rightTagOne.setVisibility(View.GONE);
                }

                if (rightBean.desc.size() > 1) {
                    holder.rightTagTwo.setText(rightBean.desc.get(1));
                    holder.rightTagTwo.setVisibility(View.VISIBLE);
                } else {
                    holder.rightTagTwo.setVisibility(View.GONE);
                }

                if (rightBean.desc.size() > 2) {
                    holder.rightTagThree.setText(rightBean.desc.get(2));
                    holder.rightTagThree.setVisibility(View.VISIBLE);
                } else {
                    holder.rightTagThree.setVisibility(View.GONE);
                }

            } else {
                holder.rightTagOne.setVisibility(View.GONE);
                holder.rightTagTwo.setVisibility(View.GONE);
                holder.rightTagThree.setVisibility(View.GONE);
            }

            holder.rightContainer.setVisibility(View.VISIBLE);
            if (rightBean.websiteurl != null && !"".equals(rightBean.websiteurl)) {
                holder.rightContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHref(rightBean.websiteurl);
                    }
                });
            } else {
                holder.rightContainer.setOnClickListener(null);
            }

        } else {
            // The padding null of an odd-sized list lands here, leaving the last row's right cell
            // blank but still taking up space.
            holder.rightContainer.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private void gotoHref(String url) {

        // Records an analytics event for each cell tap before navigating.
        MobclickAgent.onEvent(context, UmengConst.ID_click_web_website_listview_item);

        // The stored version code defaults to 0, so on first use any installed version code is
        // greater and the guide is chosen.
        int savedGuideVersionCode = MMUtils.sharedPreferences.getInt("SP_KEY_VERSIONCODE_GUIDE_HREF", 0);
        Class aCls = SaleHrefAct.class;

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            //更新后不再显示
            if (info.versionCode > savedGuideVersionCode) {
                // Storing the current version code before starting the activity sends later taps
                // in this version to SaleHrefAct; a higher version code shows the guide once more.
                MMUtils.editor.putInt("SP_KEY_VERSIONCODE_GUIDE_HREF", info.versionCode).commit();
                aCls = GuideHrefActivity.class;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both destinations receive the URL under the data_url extra.
        Intent intent = new Intent(context, aCls);
        intent.putExtra("data_url", url);
        // The transition call that follows casts context to Activity, so this adapter needs an
        // Activity context.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Applies the row's design sizes through DensityUtil.tranSize: each cell is 338 by 338 with
     * padding 26 and a margin of 12 toward the other cell, the logo is 246 high, and the tag row
     * sits 26 below it with 15 between tags.
     */
    private void resizeView(HolderView holder) {
        holder.container.setPadding(DensityUtil.tranSize(24), DensityUtil.tranSize(30), DensityUtil.tranSize(24), 0);
        //左
        holder.leftContainer.setPadding(DensityUtil.tranSize(26), DensityUtil.tranSize(26), DensityUtil.tranSize(26), DensityUtil.tranSize(26));
        LinearLayout.LayoutParams leftContainer_lp = (LinearLayout.LayoutParams) holder.leftContainer.getLayoutParams();
        leftContainer_lp.width = DensityUtil.tranSize(338);
        leftContainer_lp.height = DensityUtil.tranSize(338);
        leftContainer_lp.rightMargin = DensityUtil.tranSize(12);
        RelativeLayout.LayoutParams leftLogo_lp = (RelativeLayout.LayoutParams) holder.leftLogo.getLayoutParams();
        leftLogo_lp.height = DensityUtil.tranSize(246);
        RelativeLayout.LayoutParams leftTagContainer_lp = (RelativeLayout.LayoutParams) holder.leftTagContainer.getLayoutParams();
        leftTagContainer_lp.topMargin = DensityUtil.tranSize(26);
        LinearLayout.LayoutParams leftTagTwo_lp = (LinearLayout.LayoutParams) holder.leftTagTwo.getLayoutParams();
        leftTagTwo_lp.leftMargin = DensityUtil.tranSize(15);
        LinearLayout.LayoutParams leftTagThree_lp = (LinearLayout.LayoutParams) holder.leftTagThree.getLayoutParams();
        leftTagThree_lp.leftMargin = DensityUtil.tranSize(15);

        setTagPadding(holder.leftTagOne);
        setTagPadding(holder.leftTagTwo);
        setTagPadding(holder.leftTagThree);

        //右
        holder.rightContainer.setPadding(DensityUtil.tranSize(26), DensityUtil.tranSize(26), DensityUtil.tranSize(26), DensityUtil.tranSize(26));
        LinearLayout.LayoutParams rightContainer_lp = (LinearLayout.LayoutParams) holder.rightContainer.getLayoutParams();
        rightContainer_lp.width = DensityUtil.tranSize(338);
        rightContainer_lp.height = DensityUtil.tranSize(338);
        rightContainer_lp.leftMargin = DensityUtil.tranSize(12);
        RelativeLayout.LayoutParams rightLogo_lp = (RelativeLayout.LayoutParams) holder.rightLogo.getLayoutParams();
        rightLogo_lp.height = DensityUtil.tranSize(246);
        RelativeLayout.LayoutParams rightTagContainer_lp = (RelativeLayout.LayoutParams) holder.rightTagContainer.getLayoutParams();
        rightTagContainer_lp.topMargin = DensityUtil.tranSize(26);
        LinearLayout.LayoutParams rightTagTwo_lp = (LinearLayout.LayoutParams) holder.rightTagTwo.getLayoutParams();
        rightTagTwo_lp.leftMargin = DensityUtil.tranSize(15);
        LinearLayout.LayoutParams rightTagThree_lp = (LinearLayout.LayoutParams) holder.rightTagThree.getLayoutParams();
        rightTagThree_lp.leftMargin = DensityUtil.tranSize(15);

        setTagPadding(holder.rightTagOne);
        setTagPadding(holder.rightTagTwo);
        setTagPadding(holder.rightTagThree);
    }

    /**
     * setTextSize takes the tranSize result as scaled pixels.
     */
    private void setTagPadding(TextView tv) {
        tv.setPadding(DensityUtil.tranSize(12), DensityUtil.tranSize(8), DensityUtil.tranSize(12), DensityUtil.tranSize(8));
        tv.setTextSize(DensityUtil.tranSize(24));
    }

    /**
     * Keeps each row's child views so a recycled row skips findViewById; the left and right fields
     * mirror each other.
     */
    static class HolderView {
        View container;

        RelativeLayout leftContainer;
        ImageView leftLogo;

        LinearLayout leftTagContainer;
        MyTextView leftTagOne;
        MyTextView leftTagTwo;
        MyTextView leftTagThree;

        RelativeLayout rightContainer;
        ImageView rightLogo;

        LinearLayout rightTagContainer;
        MyTextView rightTagOne;
        MyTextView rightTagTwo;
        MyTextView rightTagThree;

    }

    /**
     * Returns the bitmap when the loader already has it; otherwise the callback draws it later.
     * Both callers pass the logo URL as imageUrl and as tag, and the tag is matched against the
     * ImageView tag set in getView.
     */
    Bitmap getImageBitmap(String imageUrl, final String tag) {
        // 加载图片的时候如果存在则直接读取缓存
        // 否则异步加载并通知更新界面
        return myAsyncImageLoader.loadBitmap(imageUrl, new MyAsyncImageLoader.MyImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                // Returns null once the row showing this URL has been recycled to another one, and
                // the late bitmap is then dropped.
                ImageView imageView = (ImageView) listview.findViewWithTag(tag);
                if (imageView != null && imageBitmap != null && !imageBitmap.isRecycled()) {
                    imageBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                    Drawable d1 = new BitmapDrawable(imageBitmap);
                    imageView.setBackgroundDrawable(d1);
                }
            }
        });
    }
}
