/*
 * Shows the delivery-tracking history of one package passed in the launching Intent. onCreate
 * reads the PackageBean and a flag from the extras, setupView wires the title bar, list adapter
 * and login banner, then loadData fetches the tracking records on a worker thread. The results go
 * into the adapter on that worker thread, and only the list notification and the hiding of the
 * loading view are posted back to the main thread through the Handler.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.quaberio.quaberio.R;

import phone.com.belvilio.adapter.PackageTracingListAdapter;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageTracingBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.merge.TitleBar;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.PullToRefreshListView;

/** 包裹跟踪界面*/
public class PackageTracingAct extends CommonAct {

    private TitleBar titleBar;

    /**
     * Intent extra key for the Serializable PackageBean to track; without it bean stays null and
     * loadData does nothing.
     */
    public static final String DATA = "PackageTracingAct_data";
    /**
     * Intent extra key; false means the screen opened right after a package was added, which shows
     * an "added successfully" tip.
     */
    public static final String DATA_FROM_MODIFY = "PackageTracingAct_data_from_modify";

    PullToRefreshListView listView;
    LinearLayout loading;
    PackageTracingListAdapter adapter;


    LinearLayout login_tip_rl;
    RelativeLayout login_tip_rl_1;
    MyTextView login_tip_tv;
    ImageView login_tip_close;
    RelativeLayout login_tip_rl_2;
    MyTextView login_tv;


    /**
     * Created on the main thread during construction, so runnables the worker posts through it
     * touch views on the main thread.
     */
    Handler handler = new Handler();
    public PackageBean bean = null;

    boolean fromModify = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_tracing_act);
        // Must be read before setupView and loadData, which both depend on the extras.
        bean = (PackageBean)getIntent().getSerializableExtra(DATA);
        // Defaults to true, so the success tip appears only when a caller passes false explicitly.
        fromModify = getIntent().getBooleanExtra(DATA_FROM_MODIFY,true);

        setupView();
        loadData();
    }


    private void setupView() {
        titleBar = (TitleBar) findViewById(R.id.title);
        titleBar.refreshLayout();
        // Both the left and right actions close the screen with the same exit animation; the
        // second right action does nothing.
        titleBar.setCallback(new TitleBar.Callback(){

            @Override
            public void OnActionRight() {
                finish();
                overridePendingTransition(R.anim.stand, R.anim.push_right_out);
            }

            @Override
            public void OnActionLeft() {
                finish();
                overridePendingTransition(R.anim.stand, R.anim.push_right_out);
            }

            @Override
            public void OnActionRightTwo() {
            }
        });

        //标题栏
        titleBar.showActionRightText();

        listView = (PullToRefreshListView)findViewById(R.id.listview);
        loading = (LinearLayout)findViewById(R.id.loading);
        adapter = new PackageTracingListAdapter(this,listView);
        listView.setAdapter(adapter);


        login_tip_rl = (LinearLayout)findViewById(R.id.login_tip_rl);
        login_tip_rl_1 = (RelativeLayout)findViewById(R.id.login_tip_rl_1);
        login_tip_tv = (MyTextView)findViewById(R.id.login_tip_tv);
        login_tip_close = (ImageView)findViewById(R.id.login_tip_close);
        login_tip_rl_2 = (RelativeLayout)findViewById(R.id.login_tip_rl_2);
        login_tv = (MyTextView)findViewById(R.id.login_tv);


        // Sizes are given as design values (bar height 88, text 26) and converted with
        // DensityUtil.tranSize before they are applied.
        LinearLayout.LayoutParams login_tip_rl_1_lp = (LinearLayout.LayoutParams)login_tip_rl_1.getLayoutParams();
        login_tip_rl_1_lp.height = DensityUtil.tranSize(88);
        login_tip_tv.setTextSize(DensityUtil.tranSize(26));
        RelativeLayout.LayoutParams login_tip_close_lp = (RelativeLayout.LayoutParams)login_tip_close.getLayoutParams();
        login_tip_close_lp.width = DensityUtil.tranSize(45);
        login_tip_close_lp.height = DensityUtil.tranSize(45);
        login_tip_close_lp.rightMargin = DensityUtil.tranSize(30);

        // Closing only hides the banner for this instance; the next onCreate decides visibility
        // again.
        login_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_tip_rl.setVisibility(View.GONE);
            }
        });
        LinearLayout.LayoutParams login_tip_rl_2_lp = (LinearLayout.LayoutParams)login_tip_rl_2.getLayoutParams();
        login_tip_rl_2_lp.height = DensityUtil.tranSize(88);
        RelativeLayout.LayoutParams login_tv_lp = (RelativeLayout.LayoutParams)login_tv.getLayoutParams();
        login_tv_lp.width = DensityUtil.tranSize(160);
        login_tv_lp.height = DensityUtil.tranSize(40);
        login_tv.setTextSize(DensityUtil.tranSize(26));

        // Opens LoginAct; the banner's visibility is set only once in setupView and is not
        // recomputed when the user returns.
        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackageTracingAct.this,LoginAct.class);
                startActivity(intent);
                overridePendingTransition(R.anim.down_plus,R.anim.stand);
            }
        });

        //增加成功
        if(!fromModify){
            TopTipDialog tipDialog =  new TopTipDialog(this,true,"添加成功");
            tipDialog.show();
        }

        // The login banner appears only when no user is stored.
        User user = User.getUser(this);
        if( user == null) {
            login_tip_rl.setVisibility(View.VISIBLE);
        }else{
            login_tip_rl.setVisibility(View.GONE);
        }


    }

    /**
     * Fetches tracking for bean off the main thread; the loading view stays visible until the
     * posted runnable hides it.
     */
    protected void loadData(){
        if(bean!=null){
            loading.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageTracingBean bean1 = null;
                    PackageTracingBean bean2 = null;
                    // Type 1 makes up to two lookups with the same waybill number, transport_exid
                    // into bean1 and oversea_exid into bean2; any other type makes one lookup with
                    // domestic_exid into bean1 and leaves bean2 null. An empty id skips its
                    // request and leaves that slot null.
                    if(1 == (PackageTracingAct.this.bean).packageType){
                        if (!"".equals((PackageTracingAct.this.bean).transport_exid)) {
                            String url = CodeConst.getExpressTracing((PackageTracingAct.this.bean).transport_exid,(PackageTracingAct.this.bean).waybillNumber);
                            String json = HttpUtil.doGet(url);
                            bean1 = JsonManager.getExpressTracing(json);
                        }

                        if (!"".equals((PackageTracingAct.this.bean).oversea_exid)) {
                            String url = CodeConst.getExpressTracing((PackageTracingAct.this.bean).oversea_exid,(PackageTracingAct.this.bean).waybillNumber);
                            String json = HttpUtil.doGet(url);
                            bean2 = JsonManager.getExpressTracing(json);
                        }
                    }else{
                        if (!"".equals((PackageTracingAct.this.bean).domestic_exid)) {
                            String url = CodeConst.getExpressTracing((PackageTracingAct.this.bean).domestic_exid,(PackageTracingAct.this.bean).waybillNumber);
                            String json = HttpUtil.doGet(url);
                            bean1 = JsonManager.getExpressTracing(json);
                        }
                    }
                    // Both results are passed together, so a skipped lookup reaches the adapter as
                    // null.
                    adapter.setPackageTracingBean(bean1,bean2);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            loading.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        }
    }


}
