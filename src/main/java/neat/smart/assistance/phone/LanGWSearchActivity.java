/*
 * Searches the local network for gateways and lists them, then opens LanLoginActivity for the one
 * the user taps. GWSearcher reports results through the listener callbacks. Each callback posts a
 * message to mSearchGWHandler, which updates the list, the adapter and the button on the handler's
 * thread. A search starts on every resume and stops on pause. It also ends after the second send
 * notification, and mSearchedTimes tracks this. A successful login result finishes this activity
 * with RESULT_OK.
 */
package neat.smart.assistance.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.assistance.client.AssistanceApplication;
import com.dalravex.assistance.utils.ContextDependentUtils;

import java.util.ArrayList;
import java.util.List;

import neat.smart.assistance.collections.GWSearcher.ErrorInfo;
import neat.smart.assistance.collections.GWSearcher.GWInfo;
import neat.smart.assistance.collections.GWSearcher.GWSearcher;

public class LanGWSearchActivity extends AppCompatActivity implements GWSearcher.IGWSearchListener, View.OnClickListener{
    /**
     * Request code for the login screen. onActivityResult does not check it, so any RESULT_OK
     * result finishes this screen.
     */
    private static final int LAN_LOGIN = 1;

    /**
     * Handler message codes. They use a separate space from the activity request code, so sharing
     * the value 1 does not clash.
     */
    private static final int MSG_GWSEARCH_FINDONE = 1;
    private static final int MSG_GWSEARCH_ERROR = 2;
    private static final int MSG_GWSEARCH_WILL_SEND_ONE = 3;

    private Button mSearchGWButton;
    /**
     * Counts send notifications in the current search: 0 means no search is running, and 1 means
     * one send has happened. The second send ends the search and resets it to 0.
     */
    private int mSearchedTimes = 0;
    private ListView mGWListView;
    /**
     * Items are appended only by the handler. startSearch and the button clear the list, and each
     * clear is followed by notifyDataSetChanged so the adapter never shows stale rows.
     */
    private List<GWInfo> mSearchedGWList = new ArrayList<GWInfo>();
    private GWSearcher mGWSearcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_gwsearch);

        mSearchGWButton = (Button) findViewById(R.id.lan_gwsearch_searchbtn);
        mSearchGWButton.setOnClickListener(this);

        mGWListView = (ListView) findViewById(R.id.lan_gwsearch_listview);
        // The adapter is a field initializer, so it already exists when onCreate runs.
        mGWListView.setAdapter(mSearchedGWAdapter);
        mGWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LanGWSearchActivity.this, LanLoginActivity.class);
                intent.putExtra("gwinfo", mSearchedGWList.get(position));
                // The tapped gateway is passed as the "gwinfo" extra, so LanLoginActivity receives
                // the exact entry shown at that position.
                startActivityForResult(intent, LAN_LOGIN);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to this screen starts a fresh search, which also clears earlier results.
        startSearch();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mGWSearcher != null) {
            mGWSearcher.stopSearch();
            // Resetting the counter lets the search button work again once the activity resumes.
            mSearchedTimes = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search message still queued would reach the handler after mGWSearcher is gone.
        mSearchGWHandler.removeCallbacksAndMessages(null);

        if (mGWSearcher != null) {
            mGWSearcher = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login screen's success is passed on to this activity's caller, and the search screen
        // closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.lan_gwsearch_searchbtn:
                // Clicks are ignored while a search is running (counter not 0), so a second search
                // cannot overlap the first.
                if (mSearchedTimes == 0) {
                    mSearchedGWList.clear();
                    mSearchedGWAdapter.notifyDataSetChanged();
                    startSearch();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOneSearchCmdWillSend() {
        // Callbacks only post messages, so the counter and button change on the handler's thread.
        mSearchGWHandler.obtainMessage(MSG_GWSEARCH_WILL_SEND_ONE).sendToTarget();
    }

    @Override
    public void onGWSearched(GWInfo gwInfo) {
        if (gwInfo != null) {
            boolean shouldAdd = true;
            // Gateway ids are compared trimmed and case-insensitively, so " ab12 " matches a saved
            // "AB12" and is not posted again.
            for (int i = 0; i < mSearchedGWList.size(); i++) {
                GWInfo gwInfoSaved = mSearchedGWList.get(i);
                if (gwInfoSaved.getGWId().trim().equalsIgnoreCase(gwInfo.getGWId().trim())) {
                    shouldAdd = false;
                    break;
                }
            }

            if(shouldAdd) {
                mSearchGWHandler.obtainMessage(MSG_GWSEARCH_FINDONE, gwInfo).sendToTarget();
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        mSearchGWHandler.obtainMessage(MSG_GWSEARCH_ERROR, errorInfo).sendToTarget();
    }

    private void startSearch() {
        String clientId = getClientId();
        // Without a client id no search starts, and the list keeps what it showed before.
        if (clientId != null && !clientId.trim().isEmpty()) {
            mSearchedGWList.clear();
            mSearchedGWAdapter.notifyDataSetChanged();

            // One searcher is reused across searches and is created only on the first start.
            if (mGWSearcher == null) {
                mGWSearcher = new GWSearcher(this);
            }
            mGWSearcher.setClientId(getClientId());
            mGWSearcher.setGWSearcherListener(this);
            mGWSearcher.startSearch();
        }
    }

    /**
     * Returns an empty string when the lookup throws, and startSearch treats that as "do not
     * search".
     */
    private static String getClientId() {
        String clientid = "";
        try {
            clientid = ContextDependentUtils.getIMEIID(AssistanceApplication.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientid;
    }

    private BaseAdapter mSearchedGWAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mSearchedGWList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchedGWList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so every item reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchedGWAdapterVH viewHolder;
            // New rows cache their label view in a tag holder, and recycled rows reuse it instead
            // of calling findViewById again.
            if (convertView == null) {
                viewHolder = new SearchedGWAdapterVH();
                convertView = LayoutInflater.from(LanGWSearchActivity.this).inflate(R.layout.lan_searched_gw_item, null);
                viewHolder.gwLabel = (TextView) convertView.findViewById(R.id.lan_searched_gw_item_gwlabel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchedGWAdapterVH) convertView.getTag();
            }

            GWInfo gwInfo = mSearchedGWList.get(position);
            viewHolder.gwLabel.setText(gwInfo.getGWLabel()+"@"+gwInfo.getGWIp());

            return convertView;
        }

        class SearchedGWAdapterVH {
            TextView gwLabel;
        }
    };

    /**
     * Built with the no-argument constructor during activity construction, so it runs messages on
     * the thread that created the activity.
     */
    private Handler mSearchGWHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GWSEARCH_FINDONE : {
                    mSearchedGWList.add((GWInfo)msg.obj);
                    mSearchedGWAdapter.notifyDataSetChanged();
                    break;
                }
                case MSG_GWSEARCH_ERROR: {
                    // On an error the search stops, the counter resets and the button text returns
                    // to its idle label, so the user can search again.
                    mSearchGWButton.setText("查找智能网关");
                    mGWSearcher.stopSearch();
                    mSearchedTimes = 0;
                    mSearchGWButton.setEnabled(true);
                    break;
                }
                case MSG_GWSEARCH_WILL_SEND_ONE: {
                    // The first send sets the counter to 1 and shows the searching label. The
                    // second send stops the search, so each search lasts one send interval.
                    if (mSearchedTimes == 1) {
                        mGWSearcher.stopSearch();
                        mSearchGWButton.setText("查找智能网关");
                        mSearchedTimes = 0;
                    } else {
                        mSearchedTimes++;
                        mSearchGWButton.setText("正在查找智能网关");
                    }
                    break;
                }
            }
        }
    };
}
