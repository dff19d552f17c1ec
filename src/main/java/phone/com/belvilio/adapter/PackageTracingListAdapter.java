/*
 * Lists shipment tracking for up to two packages in one ListView. setPackageTracingBean flattens
 * each package into a header row followed by one row per tracking entry, storing each package's
 * row count and the position of its first tracking row; getCount and getItem read that layout, so
 * it must be called before the list is drawn. getView picks the header or the tracking layout from
 * the type that getItem returns. Headers show the carrier looked up from a cache, load its logo
 * asynchronously and open the carrier's page on tap; tracking rows split the time into date and
 * clock time and highlight each package's first entry.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.bean.PackageTracingBean;
import phone.com.belvilio.util.CommonUtils;
import phone.com.belvilio.util.ExpressUtils;
import phone.com.belvilio.view.MyTextView;

public class PackageTracingListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private MyAsyncImageLoader myAsyncImageLoader;
    private ListView listview;

    /**
     * The package shown first and the one shown second; either may be null, which leaves out its
     * rows.
     */
    private PackageTracingBean bean1;
    private PackageTracingBean bean2;

    public PackageTracingListAdapter(Context context, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.myAsyncImageLoader = new MyAsyncImageLoader();
        this.listview = listView;
    }

    /**
     * Example: bean1 with 3 entries and bean2 with 2 give count1 = 4 (header at 0, entries 1 to
     * 3), count2 = 3 (header at 4, entries 5 and 6) and deliveredList {1, 5}.
     */
    public void setPackageTracingBean(PackageTracingBean bean1, PackageTracingBean bean2) {
        this.bean1 = bean1;
        this.bean2 = bean2;
        count1 = 0;
        // Clearing first drops highlight positions left from the previous pair.
        deliveredList.clear();
        if (bean1 != null) {
            count1++;
            // A package without tracking data still gets its header row but adds no highlight
            // position.
            if (bean1.trackinglistdata != null) {
                deliveredList.add(count1);//第一个是快递物流信息，下一个才是最新状态
                count1 += bean1.trackinglistdata.size();
            }
        }
        count2 = 0;
        if (bean2 != null) {
            count2++;
            if (bean2.trackinglistdata != null) {
                // count1 is final by now, so bean2's first entry position is offset past all of
                // bean1's rows.
                deliveredList.add(count1 + count2);//第一个是快递物流信息，下一个才是最新状态
                count2 += bean2.trackinglistdata.size();
            }
        }
    }

    @Override
    public int getCount() {
        return count1 + count2;
    }

    /**
     * Rows per package, header included; 0 until setPackageTracingBean runs.
     */
    int count1 = 0;
    int count2 = 0;
    /**
     * Position of each package's first tracking row, the row right after its header; getView draws
     * these highlighted.
     */
    ArrayList<Integer> deliveredList = new ArrayList<Integer>();

    @Override
    public Object getItem(int position) {
        // Position 0 is bean1's header and positions 1 to count1 - 1 map to its entries at
        // position - 1.
        if (bean1 != null && position < count1) {
            if (position == 0) {
                return bean1;
            } else {
                return bean1.trackinglistdata.get(position - 1);
            }
        }

        // When bean1 is null, count1 is 0 and bean2's header falls at position 0. With count1 = 4,
        // position 6 returns bean2 entry 6 - 4 - 1 = 1.
        if (bean2 != null && position < count2 + count1) {
            if (position == count1) {
                return bean2;
            } else {
                return bean2.trackinglistdata.get(position - count1 - 1);
            }
        }

        // Positions past both packages give null, and getView then returns the row without
        // rebinding it.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = inflater.inflate(R.layout.package_tracing_list_item, null);
            holder.express_container = (RelativeLayout) convertView.findViewById(R.id.express_container);
            holder.express_logo = (ImageView) convertView.findViewById(R.id.express_logo);
            holder.express_arrow = (ImageView) convertView.findViewById(R.id.express_arrow);
            holder.express_name = (MyTextView) convertView.findViewById(R.id.express_name);
            holder.express_waybill = (MyTextView) convertView.findViewById(R.id.express_waybill);

            holder.tracing_container = (LinearLayout) convertView.findViewById(R.id.tracing_container);
            holder.time_container = (LinearLayout) convertView.findViewById(R.id.time_container);
            holder.date = (MyTextView) convertView.findViewById(R.id.date);
            holder.time = (MyTextView) convertView.findViewById(R.id.time);
            holder.delivered = (ImageView) convertView.findViewById(R.id.delivered);
            holder.status = (MyTextView) convertView.findViewById(R.id.status);

            resizeView(holder);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Both row kinds share one layout; the item type decides which container is shown, and the
        // other is hidden.
        Object object = getItem(position);
        if (object instanceof PackageTracingBean.TracingData) {
            PackageTracingBean.TracingData trackingListData = (PackageTracingBean.TracingData) object;
            holder.express_container.setVisibility(View.GONE);
            holder.tracing_container.setVisibility(View.VISIBLE);

            // The time string is split on spaces: the first part fills date and the second fills
            // time.
            String[] time = trackingListData.time.split(" ");
            if (time.length > 0) {
                holder.date.setText(time[0]);
            }

            if (time.length > 1) {
                holder.time.setText(time[1]);
            }

            holder.status.setText(trackingListData.status);

            // Positions in deliveredList get the delivered icon and the first text color, all
            // others the common icon and the second color; both branches set every view because
            // rows are recycled.
            if (this.deliveredList.contains(position)) {
                holder.delivered.setImageResource(R.drawable.package_tracing_delivered);
                holder.date.setTextColor(Color.parseColor("#f39800"));
                holder.time.setTextColor(Color.parseColor("#f39800"));
                holder.status.setTextColor(Color.parseColor("#f39800"));
            } else {
                holder.delivered.setImageResource(R.drawable.package_tracing_common);
                holder.date.setTextColor(Color.parseColor("#959595"));
                holder.time.setTextColor(Color.parseColor("#959595"));
                holder.status.setTextColor(Color.parseColor("#959595"));
            }


        } else if (object instanceof PackageTracingBean) {
            final PackageTracingBean packageTracingBean = (PackageTracingBean) object;
            holder.express_container.setVisibility(View.VISIBLE);
            holder.tracing_container.setVisibility(View.GONE);

            holder.express_waybill.setText("单号：" + packageTracingBean.expressid);

            // Only cached carrier data is read here; without it the header shows the package's own
            // carrier name and has no click action.
            final ExpressBean expressBean = ExpressUtils.getExpressBeanByIdCacheOnly(packageTracingBean.transitcompanyid);
            // The default logo is set first so a recycled header does not keep another carrier's
            // logo.
            holder.express_logo.setImageResource(R.drawable.express_logo_default);
            if (expressBean != null) {
                holder.express_name.setText(expressBean.name);
                holder.express_logo.setTag(expressBean.logourl);
                // Returns the cached bitmap at once; otherwise the callback later finds the logo
                // view by the loaded URL, matching the tag set above.
                final Bitmap icon = myAsyncImageLoader.loadBitmap(expressBean.logourl, new MyAsyncImageLoader.MyImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap cachedIcon, String imageUrl) {
                        ImageView imageView = (ImageView) listview.findViewWithTag(imageUrl);
                        if (imageView != null && cachedIcon != null && !cachedIcon.isRecycled()) {
                            imageView.setImageBitmap(cachedIcon);
                        }
                    }
                });
                if (icon != null && !icon.isRecycled()) {
                    holder.express_logo.setImageBitmap(icon);
                }
                // A tap passes the carrier's url and the package's carrier name to
                // CommonUtils.openInnerUrl.
                holder.express_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openInnerUrl(context, expressBean.url, packageTracingBean.transitcompany);
                    }
                });
            } else {
                holder.express_name.setText(packageTracingBean.transitcompany);
                // Clearing the tag keeps a pending logo callback for a previous carrier from
                // matching this view.
                holder.express_logo.setTag(null);
                holder.express_container.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * Runs once per inflated row: header row 124 high with a 60 by 60 logo, tracking row 130 high
     * with a 32 by 32 status icon, all passed through DensityUtil.tranSize.
     */
    private void resizeView(HolderView holder) {
        holder.express_container.getLayoutParams().height = DensityUtil.tranSize(124);

        RelativeLayout.LayoutParams express_logo_lp = (RelativeLayout.LayoutParams) holder.express_logo.getLayoutParams();
        express_logo_lp.width = DensityUtil.tranSize(60);
        express_logo_lp.height = DensityUtil.tranSize(60);
        express_logo_lp.leftMargin = DensityUtil.tranSize(34);
        express_logo_lp.rightMargin = DensityUtil.tranSize(40);

        holder.express_name.setTextSize(DensityUtil.tranSize(30));
        holder.express_waybill.setTextSize(DensityUtil.tranSize(30));

        LinearLayout.LayoutParams express_waybill_lp = (LinearLayout.LayoutParams) holder.express_waybill.getLayoutParams();
        express_waybill_lp.topMargin = DensityUtil.tranSize(20);

        RelativeLayout.LayoutParams express_arrow_lp = (RelativeLayout.LayoutParams) holder.express_arrow.getLayoutParams();
        express_arrow_lp.width = DensityUtil.tranSize(60);
        express_arrow_lp.height = DensityUtil.tranSize(75);
        holder.express_arrow.setPadding(DensityUtil.tranSize(20), DensityUtil.tranSize(20), DensityUtil.tranSize(20), DensityUtil.tranSize(20));


        holder.tracing_container.getLayoutParams().height = DensityUtil.tranSize(130);
        holder.date.setTextSize(DensityUtil.tranSize(22));
        holder.time.setTextSize(DensityUtil.tranSize(22));
        holder.status.setTextSize(DensityUtil.tranSize(26));

        RelativeLayout.LayoutParams delivered_lp = (RelativeLayout.LayoutParams) holder.delivered.getLayoutParams();
        delivered_lp.width = DensityUtil.tranSize(32);
        delivered_lp.height = DensityUtil.tranSize(32);

        LinearLayout.LayoutParams time_container_lp = (LinearLayout.LayoutParams) holder.time_container.getLayoutParams();
        time_container_lp.leftMargin = DensityUtil.tranSize(20);
        time_container_lp.rightMargin = DensityUtil.tranSize(10);

        LinearLayout.LayoutParams status_lp = (LinearLayout.LayoutParams) holder.status.getLayoutParams();
        status_lp.leftMargin = DensityUtil.tranSize(10);
        status_lp.rightMargin = DensityUtil.tranSize(20);
    }

    /**
     * Keeps each row's child views for both the header and the tracking layout so a recycled row
     * skips findViewById.
     */
    static class HolderView {
        RelativeLayout express_container;
        ImageView express_logo;
        ImageView express_arrow;
        MyTextView express_name;
        MyTextView express_waybill;
        LinearLayout tracing_container;
        LinearLayout time_container;
        MyTextView date;
        MyTextView time;
        ImageView delivered;
        MyTextView status;
    }
}
