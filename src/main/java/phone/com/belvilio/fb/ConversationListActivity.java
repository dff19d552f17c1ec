/*
 * Shows the conversation list and routes a selected conversation id either to an in-place
 * FeedbackFragment or to ConversationDetailActivity. onCreate decides the mode once. If the layout
 * has item_detail_container, mTwoPane is set and the list fragment keeps the tapped row activated.
 * onItemSelected, called by the list fragment through its Callbacks interface, reads mTwoPane to
 * pick the path. The action bar's home button finishes the activity.
 */
package phone.com.belvilio.fb;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.umeng.fb.example.ConversationListFragment;
import com.umeng.fb.fragment.FeedbackFragment;
import com.quaberio.quaberio.R;

public class ConversationListActivity extends FragmentActivity implements ConversationListFragment.Callbacks {

    private boolean mTwoPane;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);


        // getActionBar exists only from Honeycomb on. The up arrow is therefore enabled behind
        // this version check, plus a null check for themes without an action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(getActionBar() != null){
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Two-pane layout when the detail container is present
        if (findViewById(R.id.item_detail_container) != null) {

            mTwoPane = true;

            ((ConversationListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.item_list))
                    .setActivateOnItemClick(true);
        }
    }

    @Override
    public void onItemSelected(String id) {
        if (mTwoPane) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.item_detail_container, FeedbackFragment.newInstance(id))
                    .commit();

        } else {
            Intent detailIntent = new Intent(this, ConversationDetailActivity.class);
            detailIntent.putExtra("conversation_id", id);
            startActivity(detailIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // retValue stays true when home closes the activity; other items return the superclass
        // result.
        boolean retValue = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

}
