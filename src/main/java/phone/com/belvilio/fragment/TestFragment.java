/*
 * Fragment that inflates the fragment_model layout, takes ctx from its activity and fills the
 * title_name view with a fixed text; setupSubviews must run before initData, which writes to
 * title_name.
 */
package phone.com.belvilio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaberio.quaberio.R;

import phone.com.belvilio.view.MyTextView;

public class TestFragment  extends ModelFragment {


    private MyTextView title_name;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ctx = getActivity();
        main_container = inflater.inflate(R.layout.fragment_model, null);
        return main_container;
    }

    @Override
    protected void setupSubviews() {
        super.setupSubviews();

        title_name = (MyTextView)main_container.findViewById(R.id.title_name);
        // Calls the parent hook a second time after looking up title_name.
        super.setupSubviews();
    }

    @Override
    protected void setupActions() {
        super.setupActions();
    }

    @Override
    protected void initData() {
        title_name.setText("测试");

        super.initData();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }
}
