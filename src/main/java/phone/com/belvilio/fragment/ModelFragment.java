/*
 * Base fragment whose hooks subclasses override: onCreateView inflates a default layout, and
 * onActivityCreated then calls setupSubviews, setupActions and initData in that order.
 * loadDataPostDelayed runs the loadData hook after a delay on a handler and records that a load
 * was requested. currentKey is a plain string that callers set and read.
 */
package phone.com.belvilio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaberio.quaberio.R;

public class ModelFragment extends Fragment {
    protected Context ctx;
    public View main_container;
    /**
     * Starts as an empty string; only the setter changes it.
     */
    private String currentKey = "";
    private Handler initDataHandler = new Handler();
    protected View titlebar_shadow;
    /**
     * Becomes true as soon as loadDataPostDelayed is called, before the delayed loadData actually
     * runs.
     */
    private boolean isLoadedData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ctx = getActivity();
        // Inflating with a null root drops the layout parameters of the layout's root view.
        main_container = inflater.inflate(R.layout.fragment_model, null);
        return main_container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // main_container must already be set, since setupSubviews searches it; findViewById
        // returns null if the layout has no titlebar_shadow.
        setupSubviews();
        setupActions();
        initData();

    }

    public String getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;

    }

    protected void setupSubviews() {
        titlebar_shadow = main_container.findViewById(R.id.titlebar_shadow);
    }

    protected void setupActions() {

    }

    protected void initData() {
    }

    /**
     * delayTime is in milliseconds; each call posts another load, and nothing here cancels earlier
     * ones.
     */
    public void loadDataPostDelayed(int delayTime) {
        isLoadedData = true;
        initDataHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }

        }, delayTime);
    }

    protected void loadData() {

    }

    public boolean isLoadedData() {
        return isLoadedData;
    }

    public View getMainView() {
        return main_container;
    }

}
