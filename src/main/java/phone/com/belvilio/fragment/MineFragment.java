/*
 * Shows the signed-in user's profile header and favourites list, and adds price reminders or
 * packages from a scanned QR code. onCreateView builds the list with a one-item placeholder and
 * wires the header controls and buttons to onClick. initData runs updateData, which sets the
 * header for the stored user and starts loadData. loadData starts a worker thread that shows the
 * cached favourites JSON, then has refresh fetch the same key from the network and rebuild the
 * list if the response changed. Worker threads change views only by posting to handler, and every
 * database access here holds MMUtils.writeLock.
 */
package phone.com.belvilio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.List;

import phone.com.belvilio.MyUtil.PullToZoomListView;
import phone.com.belvilio.act.AddPackageAct;
import phone.com.belvilio.act.CommentAct;
import phone.com.belvilio.act.EditInfoAct;
import phone.com.belvilio.act.LoginAct;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.PackageTrackingAct;
import phone.com.belvilio.act.PriceRemindAct;
import phone.com.belvilio.act.QRCodeScanAct;
import phone.com.belvilio.act.SettingAct;
import phone.com.belvilio.adapter.FavoriteAdapter;
import phone.com.belvilio.adapter.RemindViewpagerAdapter;
import phone.com.belvilio.bean.FavoriteBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.db.PackageDao;
import phone.com.belvilio.db.PriceRemindDao;
import phone.com.belvilio.dialog.AddPackageDialog;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * The header views are looked up inside the list's header layout rather than in main_container, so
 * they scroll and zoom with the list.
 */
public class MineFragment extends ModelFragment implements View.OnClickListener {

    public static final String Key = "MineFragment";

    /**
     * Holds the host activity; onClick and the QR flow cast it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Set only by updateData; onClick uses it to choose between the login screen and the profile
     * editor, so it stays false until initData has run.
     */
    private boolean isLogin = false;
    private MyAsyncImageLoader asyncImageLoader;
    private ImageView user_icon;
    private RelativeLayout setting;//设置
    private LinearLayout price_remind, packge_tracking, my_comment;
    private PullToZoomListView listView;
    private MyTextView loginTV, name_TV;

    /**
     * Favourites JSON for the current user, first from the cache and then from the network;
     * written and read on the loader thread.
     */
    private String jsonString = null;
    /**
     * Parsed favourites; null or empty when there is no JSON or parsing yields nothing. The last
     * runnable posted by refresh reads it on the main thread to pick the empty layout.
     */
    private ArrayList<Object> listViewEntrys = null;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; every
     * post below runs there, in the order posted.
     */
    private Handler handler = new Handler();

    /**
     * The same list object is handed to the adapter, so it is only cleared or filled inside
     * main-thread code, each time followed by notifyDataSetChanged.
     */
    private List<FavoriteBean> favoriteBeans = new ArrayList<FavoriteBean>();
    private FavoriteAdapter favoriteAdapter;

    protected View headerView;
    private Button go_to_main_btn;
    private LinearLayout null_layout;
    private User user = null;
    private ImageView add_icon;
    /**
     * Created on the first add_icon click and reused for later clicks.
     */
    private AddPackageDialog addPackageDialog;
    /**
     * Created on the first scan result and reused; it cannot be cancelled, so each scan branch
     * dismisses it through a posted runnable.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        main_container = inflater.inflate(R.layout.fragment_mine, container,
                false);

        asyncImageLoader = new MyAsyncImageLoader();
        listView = (PullToZoomListView) main_container
                .findViewById(R.id.listview);
        // Seeds the adapter with one placeholder bean with a fixed title; setupViewGroup and
        // updateData put the same placeholder back whenever there are no favourites.
        FavoriteBean favoriteBean = new FavoriteBean();
        favoriteBean.title = "不显示";
        favoriteBeans.add(favoriteBean);
        favoriteAdapter = new FavoriteAdapter(context, favoriteBeans);
        listView.setAdapter(favoriteAdapter);
        listView.getHeaderView().setImageResource(R.drawable.my_default);
        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        go_to_main_btn = (Button) main_container.findViewById(
                R.id.goto_main_btn);
        go_to_main_btn.setOnClickListener(this);
        null_layout = (LinearLayout) main_container.findViewById(
                R.id.like_is_null_layout);
        add_icon = (ImageView) main_container.findViewById(R.id.add_icon_iv);
        add_icon.setOnClickListener(this);
        // Controls from here on are searched in the list's header layout, not in the fragment's
        // root view.
        headerView = listView.getHeaderLayout();
        loginTV = (MyTextView) headerView.findViewById(R.id.login_tv);
        loginTV.setOnClickListener(this);
        name_TV = (MyTextView) headerView.findViewById(R.id.name_tv);
        name_TV.setOnClickListener(this);
        user_icon = (ImageView) headerView.findViewById(R.id.user_icon);
        user_icon.setOnClickListener(this);
        setting = (RelativeLayout) headerView.findViewById(R.id.mine_setting);
        setting.setOnClickListener(this);
        price_remind = (LinearLayout) headerView.findViewById(
                R.id.price_remind_layout);
        price_remind.setOnClickListener(this);
        packge_tracking = (LinearLayout) headerView.findViewById(
                R.id.packege_tracking_layout);
        packge_tracking.setOnClickListener(this);
        my_comment = (LinearLayout) headerView.findViewById(R.id.my_comment_layout);
        my_comment.setOnClickListener(this);
        LayoutUtils.doResize(context, (ViewGroup) main_container);
        // Reads the stored user; without one the empty layout is shown and no load starts,
        // matching loadData's own null check.
        user = User.getUser(context);
        if (user != null) {
            null_layout.setVisibility(View.GONE);
            loadData();
        } else {
            null_layout.setVisibility(View.VISIBLE);
        }

        // Lets the adapter show the empty layout itself whenever it reports isEmpty.
        favoriteAdapter.setEmptySizeListener(new FavoriteAdapter.EmptySizeListener() {
            @Override
            public void isEmpty() {
                null_layout.setVisibility(View.VISIBLE);
            }
        });
        return main_container;
    }

    @Override
    protected void loadData() {
        // No-op without a user, so the user field must be set first, as onCreateView and
        // updateData do.
        if (user != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The DAO constructor flag is true for every read in this class and false for
                    // every write; the cache read holds the shared write lock like all other
                    // database access.
                    synchronized (MMUtils.writeLock) {
                        JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
                        jsonString = dao
                                .getJSONContentString(CodeConst
                                        .getUserlikeList(user.uid));
                        dao.close();
                    }
                    // Shows the cached list before refresh makes its blocking network request, so
                    // old data appears without waiting for the round trip.
                    setupViewGroup();
                    refresh();
                }
            }).start();
        }
    }

    private void setupViewGroup() {
        MMUtils.assertInThread();
        // Reset first, so entries from an earlier run do not survive when jsonString is now empty.
        listViewEntrys = null;
        if (!TextUtils.isEmpty(jsonString)) {
            listViewEntrys = JsonManager.getLikeEntrys(jsonString);
        }
        // No entries: post a swap back to the single placeholder and show the empty layout.
        if (listViewEntrys == null || listViewEntrys.isEmpty()) {
            final FavoriteBean favoriteBean = new FavoriteBean();
            favoriteBean.title = "不显示";
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // favoriteBeans is the adapter's data: it changes on the main thread only, then notifies
                    favoriteBeans.clear();
                    favoriteBeans.add(favoriteBean);
                    favoriteAdapter.notifyDataSetChanged();
                    null_layout.setVisibility(View.VISIBLE); // 显示为空的布局
                }
            });
        } else {
            // Copies the entries into a new list on the worker thread and swaps it in on the main
            // thread, so the adapter's list is never changed off the main thread. Each entry must
            // be a FavoriteBean, or the cast throws.
            final List<FavoriteBean> beans = new ArrayList<FavoriteBean>();
            for (int i = 0; i < listViewEntrys.size(); i++) {
                FavoriteBean bean = (FavoriteBean) listViewEntrys.get(i);
                beans.add(bean);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    favoriteBeans.clear();
                    favoriteBeans.addAll(beans);
                    favoriteAdapter.notifyDataSetChanged();
                    null_layout.setVisibility(View.GONE); // 隐藏为空的布局
                }
            });
        }
    }

    private void refresh() {
        // Offline: only a tip is posted, and the cached list already shown stays as it is.
        if (!NetUtils.checkNetWorkStatus(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TopTipDialog topTipDialog = new TopTipDialog(
                            context,
                            false,
                            context.getString(R.string.toast_network_error));
                    topTipDialog.show();
                }
            });
        } else {
            boolean isDataUpdated = false;
            String jsonStringWeb = HttpUtil.request(CodeConst
                    .getUserlikeList(user.uid));
            // Accepts the response only when it is non-null and differs from the cache. For
            // example, cache null and response non-null leads to an update; a response equal to
            // the cache leads to no cache write and no rebuild; a null response (failed request)
            // keeps the cached data.
            if ((jsonString == null && jsonStringWeb != null)
                    || (jsonString != null && jsonStringWeb != null && !jsonString
                            .equals(jsonStringWeb))) {

                // Assigned before the rebuild below, because setupViewGroup parses jsonString, not
                // the local response.
                jsonString = jsonStringWeb;
                // The fresh response overwrites the cached copy under the same key that loadData
                // reads.
                synchronized (MMUtils.writeLock) {
                    JsonCacheDao jsonCacheDao = new JsonCacheDao(
                            CodeConst.context, false);
                    jsonCacheDao.addOrUpdate(
                            CodeConst.getUserlikeList(user.uid),
                            jsonStringWeb);
                    jsonCacheDao.close();
                }

                ArrayList<Object> listViewEntrysWeb = JsonManager
                        .getLikeEntrys(jsonStringWeb);
                // Parsed here only to pick the empty-layout path; the list is rebuilt either way, and
                // setupViewGroup parses jsonString again, which now holds the response.
                if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
                    listViewEntrys = listViewEntrysWeb;
                    isDataUpdated = true;
                } else {
                    isDataUpdated = true;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            null_layout.setVisibility(View.VISIBLE); // 显示为空的布局
                        }
                    });

                }

            }
            if (isDataUpdated) {
                setupViewGroup();
            }
            // Posted after any runnables from setupViewGroup, so on the FIFO handler this final
            // visibility decision, based on listViewEntrys, is the one that stays.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listViewEntrys != null && !listViewEntrys.isEmpty()) { // 表示有数据
                        null_layout.setVisibility(View.GONE); // 隐藏为空的布局
                    } else { // 没有数据
                        null_layout.setVisibility(View.VISIBLE); // 显示为空的布局
                    }
                }

            });
        }

    }

    /**
     * Runs on the main thread via initData and rereads the stored user, so it also reflects a
     * login or logout made in another screen.
     */
    public void updateData() {
        try {
            user = User.getUser(context);
            // Logged out: header goes back to the login prompt with the default icon, and the list
            // to the placeholder with the empty layout.
            if (user == null) {
                isLogin = false;
                loginTV.setText("立即登陆");
                name_TV.setVisibility(View.GONE);
                user_icon
                        .setBackgroundResource(R.drawable.my_user_icon_def);
                FavoriteBean favoriteBean = new FavoriteBean();
                favoriteBean.title = "不显示";
                favoriteBeans.clear();
                favoriteBeans.add(favoriteBean);
                favoriteAdapter.notifyDataSetChanged();
                null_layout.setVisibility(View.VISIBLE);

            } else {
                isLogin = true;
                loginTV.setText("编辑个人资料");
                name_TV.setVisibility(View.VISIBLE);
                // The name keeps its previous text when the nickname is empty.
                if (!TextUtils.isEmpty(user.nick_name)) {
                    name_TV.setText(user.nick_name);
                }
                // Uses the logged-in default icon when the avatar URL is empty or equals
                // User.AVAR_DEF.
                if (TextUtils.isEmpty(user.url)
                        || user.url.equals(User.AVAR_DEF)) {
                    user_icon.setBackgroundResource(
                            R.drawable.my_user_icon_logined_def);
                } else {
                    // Both the returned bitmap and the callback are handled, and either one that
                    // is non-null and not recycled becomes the background. The last argument joins
                    // the URL, "_ratio_" and the user's update time, so it changes whenever the
                    // update time does.
                    Bitmap bmp = asyncImageLoader.getRatioImage(0, -1,
                            true, user.url,
                            new MyAsyncImageLoader.MyImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap imageBitmap,
                                        String imageUrl) {

                                    if ((imageBitmap != null)
                                            && (!imageBitmap.isRecycled())) {
                                        // Marks the bitmap as DENSITY_DEFAULT (160 dpi), so the
                                        // BitmapDrawable scales it by that density on screen.
                                        imageBitmap.setDensity(
                                                DisplayMetrics.DENSITY_DEFAULT);
                                        Drawable d = new BitmapDrawable(
                                                imageBitmap);
                                        user_icon.setBackgroundDrawable(d);

                                    }
                                }
                            },
                            user.url + "_ratio_" + user.getUpdateTime());
                    if ((bmp != null) && (!bmp.isRecycled())) {
                        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                        Drawable d = new BitmapDrawable(bmp);
                        user_icon.setBackgroundDrawable(d);
                    }
                }
                // Empties the list before reloading, so the previous account's favourites are not
                // shown while loadData's thread works.
                favoriteBeans.clear();
                favoriteAdapter.notifyDataSetChanged();
                null_layout.setVisibility(View.GONE);
                loadData();
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, which can leave the header partly updated.
            e.printStackTrace();
        }
    }

    /**
     * ModelFragment calls this from onActivityCreated after setupSubviews and setupActions, so the
     * header matches the login state once the activity exists.
     */
    @Override
    protected void initData() {
        updateData();
    }

    @Override
    public void onClick(View v) {
        // Tapping the login text or the avatar opens the login screen when logged out and the
        // profile editor when logged in, each with its own transition.
        if (v == loginTV || v == user_icon) {
            if (!isLogin) {
                Intent intent = new Intent(context, LoginAct.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        R.anim.down_plus, R.anim.stand);

            } else {
                Intent intent = new Intent(context, EditInfoAct.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_left_out);
            }
        } else if (v == setting) {
            Intent intent = new Intent(context, SettingAct.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_left_out);

        } else if (v == price_remind) {
            Intent intent = new Intent(context, PriceRemindAct.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_left_out);
        } else if (v == my_comment) {
            // The comment screen is opened through its own launch helper, not an explicit intent
            // here.
            CommentAct.launch((Activity) context);
        } else if (v == packge_tracking) {
            Intent intent = new Intent(context, PackageTrackingAct.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_left_out);
        } else if (v == go_to_main_btn) {
            ((MainActivity) getActivity()).switchCacheContent(
                    "DiscountFragment");
        }
        // A separate if rather than else-if, but add_icon is none of the views above, so only an
        // add_icon tap reaches this block.
        if (v == add_icon) {
            if (addPackageDialog == null) {
                addPackageDialog = new AddPackageDialog(context);
            }
            addPackageDialog.show(new AddPackageDialog.CommonCallback() {

                @Override
                public void OnSeleteScan() {
                    Intent intent = new Intent(context, QRCodeScanAct.class);
                    // Uses the fragment's startActivityForResult, so the scan result comes back to
                    // this fragment's onActivityResult with REQUEST_CODE_QRCODE.
                    startActivityForResult(intent, REQUEST_CODE_QRCODE);
                    ((Activity) context).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                }

                @Override
                public void OnSeleteOverSea() {
                    Intent intent = new Intent(context, AddPackageAct.class);
                    // The "type" extra tells AddPackageAct which kind of package to add: 1 for the
                    // overseas choice, 2 for the domestic choice below.
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                }

                @Override
                public void OnSeleteDomestic() {
                    Intent intent = new Intent(context, AddPackageAct.class);
                    intent.putExtra("type", 2);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                }

            });

        }
    }

    /**
     * 扫描二维码
     */
    public static final int REQUEST_CODE_QRCODE = 1314;

    /**
     * Handles only a successful QR scan. The scanner returns a "data_type" extra, which picks the
     * branch, and a "data_wid" extra, which goes into the request URL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_QRCODE) {
            if (resultCode == Activity.RESULT_OK) {
                String type = data.getStringExtra("data_type");
                String wid = data.getStringExtra("data_wid");
                // A local copy read fresh from storage hides the field; the worker threads below
                // capture this one.
                final User user = User.getUser(context);
                if (user != null) {
                    // The progress dialog is shown before any thread starts; the price and tracker
                    // branches dismiss it in a runnable posted after their result tip, and the
                    // unknown-type branch dismisses it right away.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle("正在添加");
                        progressDialog.setMessage("请稍候...");
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();
                    // "price" is compared case-insensitively, so "PRICE" also matches; a null type
                    // matches neither branch and ends in the failure tip.
                    if ("price".equalsIgnoreCase(type)) {
                        final String url = CodeConst
                                .getQrcodeAddPriceRemindUrl(user.uid, wid);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = HttpUtil.doGet(url);
                                PriceRemindOpResultBean resultBean = JsonManager
                                        .getPriceRemindOpResultBean(result);
                                // A failed request, unparsable JSON or a missing object all give
                                // the same failure tip.
                                if (resultBean == null
                                        || resultBean.object == null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            TopTipDialog tipDialog = new TopTipDialog(
                                                    context,
                                                    false, "添加失败");
                                            tipDialog.show();
                                        }

                                    });
                                } else {
                                    final PriceRemindBean priceRemindBean = resultBean.object;
                                    // 有数据
                                    synchronized (MMUtils.writeLock) {
                                        PriceRemindDao priceRemindDao = new PriceRemindDao(
                                                CodeConst.context, false);
                                        priceRemindDao.addOrUpdate(priceRemindBean);
                                        priceRemindDao.close();
                                    }
                                    PriceRemindOpResultBean opResult = AppUtils
                                            .addPriceRemindBeanToServer(
                                                    priceRemindBean,
                                                    user.uid);
                                    // Result 0 counts as success, and only then is the local
                                    // record marked uploaded, keyed by the reminder id.
                                    if (opResult.result == 0) {
                                        // 表示添加成功
                                        synchronized (MMUtils.writeLock) {
                                            PriceRemindDao priceRemindDao = new PriceRemindDao(
                                                    CodeConst.context,
                                                    false);
                                            priceRemindDao
                                                    .setUploaded(
                                                            priceRemindBean.id);
                                            priceRemindDao.close();
                                        }
                                    }
                                    // Reloads reminders from the database and posts them to the
                                    // pager adapter; the success tip follows whatever the upload
                                    // result was.
                                    loadPriceRemind();
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            TopTipDialog tipDialog = new TopTipDialog(
                                                    context,
                                                    true,
                                                    "添加成功");
                                            tipDialog.show();
                                        }

                                    });
                                }

                                // Posted after either outcome's tip, so the dialog closes once per
                                // scan.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                });

                            }
                        }).start();

                    } else if ("tracker".equalsIgnoreCase(type)) {
                        final String url = CodeConst
                                .getQrcodeAddPackageUrl(user.uid, wid);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = HttpUtil.doGet(url);
                                PackageOpResultBean resultBean = JsonManager
                                        .getPackageOpResultBean(result);
                                if (resultBean == null
                                        || resultBean.object == null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            TopTipDialog tipDialog = new TopTipDialog(
                                                    context,
                                                    false, "添加失败");
                                            tipDialog.show();
                                        }

                                    });
                                } else {
                                    final PackageBean packageBean = resultBean.object;
                                    boolean isExist = false;
                                    synchronized (MMUtils.writeLock) {
                                        PackageDao packageDao = new PackageDao(
                                                CodeConst.context, true);
                                        // A package already stored is not added or uploaded again;
                                        // the user is offered the existing record instead.
                                        isExist = packageDao.isStored(packageBean);
                                        packageDao.close();
                                    }
                                    if (isExist) {
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                                        context);
                                                alertDialog.setTitle(R.string.remind_add_package_repeat_dialog_title);
                                                alertDialog.setMessage(R.string.remind_add_package_repeat_dialog_content);
                                                // The positive button looks the package up again by
                                                // waybill number and opens it in AddPackageAct for
                                                // editing, with "from_modify" set. Nothing opens if
                                                // the lookup finds nothing, and the negative button
                                                // only closes the dialog.
                                                alertDialog.setPositiveButton(R.string.remind_add_package_repeat_dialog_positive, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        PackageBean temp = null;
                                                        synchronized (MMUtils.writeLock) {
                                                            PackageDao packageDao = new PackageDao(CodeConst.context,
                                                                    true);
                                                            temp = packageDao.getPackageBean(packageBean.waybillNumber);
                                                            packageDao.close();
                                                        }
                                                        if (temp != null) {
                                                            Intent intent = new Intent(context, AddPackageAct.class);
                                                            intent.putExtra("data", temp);
                                                            intent.putExtra("from_modify", true);
                                                            context.startActivity(intent);
                                                            ((Activity) context).overridePendingTransition(
                                                                    R.anim.push_right_in, R.anim.push_left_out);
                                                        }
                                                    }
                                                });
                                                alertDialog.setNegativeButton(
                                                        R.string.remind_add_package_repeat_dialog_negative,
                                                        null);
                                                alertDialog.show();
                                            }

                                        });
                                    } else {
                                        // 有数据
                                        synchronized (MMUtils.writeLock) {
                                            PackageDao packageDao = new PackageDao(
                                                    CodeConst.context,
                                                    false);
                                            packageDao
                                                    .addOrUpdate(packageBean);
                                            packageDao.close();
                                        }
                                        PackageOpResultBean opResult = AppUtils
                                                .addPackageBeanToServer(
                                                        packageBean,
                                                        user.uid);
                                        if (opResult.result == 0) {
                                            // 表示添加成功
                                            synchronized (MMUtils.writeLock) {
                                                PackageDao packageDao = new PackageDao(
                                                        CodeConst.context,
                                                        false);
                                                packageDao.setUploaded(packageBean.waybillNumber);
                                                packageDao.close();
                                            }
                                        }
                                        // Reloads the package list into the pager adapter before
                                        // the success tip is posted.
                                        loadPackage();
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                TopTipDialog tipDialog = new TopTipDialog(
                                                        context,
                                                        true,
                                                        "添加成功");
                                                tipDialog.show();
                                            }

                                        });

                                    }

                                }

                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                });

                            }
                        }).start();
                    } else {
                        // Any other type closes the progress dialog and reports failure without a
                        // network call.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                TopTipDialog tipDialog = new TopTipDialog(
                                        context,
                                        false, "添加失败");
                                tipDialog.show();
                            }

                        });
                    }
                } else {

                    // With no stored user, nothing is requested and no progress dialog is shown,
                    // only the failure tip.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            TopTipDialog tipDialog = new TopTipDialog(context,
                                    false, "添加失败");
                            tipDialog.show();
                        }

                    });
                }

            }
        }
    }

    /**
     * Target of loadPriceRemind and loadPackage; both skip the update while it is null.
     */
    private RemindViewpagerAdapter adapter;

    /**
     * Called from the scan worker thread. It does nothing once the fragment has no activity, reads
     * all reminders under the lock, and posts the list to the adapter on the main thread. A null
     * list is not posted.
     */
    public void loadPriceRemind() {
        if (getActivity() != null) {
            synchronized (MMUtils.writeLock) {
                PriceRemindDao priceRemindDao = new PriceRemindDao(
                        CodeConst.context, true);
                final ArrayList<PriceRemindBean> priceRemindList = priceRemindDao
                        .getPriceRemindList();
                priceRemindDao.close();
                if (priceRemindList != null && adapter != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.setPriceRemindListAndRefresh(priceRemindList);
                        }

                    });
                }
            }
        }
    }

    /**
     * Same pattern as loadPriceRemind, but for the stored package list.
     */
    public void loadPackage() {
        if (getActivity() != null) {
            synchronized (MMUtils.writeLock) {
                PackageDao packageDao = new PackageDao(
                        CodeConst.context, true);
                final ArrayList<PackageBean> packageList = packageDao
                        .getPackageList();
                packageDao.close();
                if (packageList != null && adapter != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.setPackageListAndRefresh(packageList);
                        }

                    });
                }
            }
        }
    }
}
