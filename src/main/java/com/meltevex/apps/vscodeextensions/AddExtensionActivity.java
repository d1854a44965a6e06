/*
 * Runs the search screen: pressing search, done or Enter in the query box starts a web search, and
 * the results fill a list whose rows have a favourite toggle. Only one search is kept at a time. A
 * new one cancels the previous Retrofit call, empties the list and shows a loading message in the
 * empty view until results arrive. The static instance lets other code reach the live screen. It
 * is set in onCreate and cleared in onDestroy only while it still points at this screen.
 */
package com.meltevex.apps.vscodeextensions;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltevex.apps.vscodeextensions.models.response.Extension;

import java.util.ArrayList;

import retrofit2.Call;

public class AddExtensionActivity extends BaseActivity
        implements TextView.OnEditorActionListener, View.OnClickListener {
    WebInterface mWebInterface;
    private ListView mListView;
    private AddExtensionsListAdapter mAddExtensionsListAdapter;
    private static final String LOG_TAG = "AddExtensionActivity";
    private static AddExtensionActivity sInstance;
    private TextView mEmptyView;

    /**
     * The Call returned by the last search, kept so the next search can cancel it. It is null
     * before the first search.
     */
    private Call retrofitCall = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Trace.i(LOG_TAG, "onCreate", "starts");
        super.onCreate(savedInstanceState);

        // BaseActivity's onCreate has already set the drawer layout, which holds a ViewStub with
        // this id. Inflating the stub puts this screen's own content in place, so the findViewById
        // calls below depend on it.
        ViewStub stub = (ViewStub) findViewById(getActivityRootId());
        stub.inflate();


        // Every new instance overwrites this; onDestroy clears it while it is still this one.
        sInstance = this;
        mWebInterface = new WebInterface();

        EditText et = (EditText) findViewById(R.id.querybox);
        et.setOnEditorActionListener(this);
        mListView = (ListView) findViewById(R.id.searchlist);
        mAddExtensionsListAdapter = new AddExtensionsListAdapter(this, new ArrayList<Extension>());
        mListView.setAdapter(mAddExtensionsListAdapter);
        mEmptyView = (TextView) findViewById(R.id.emptyview_text);
        // Whenever the adapter is empty, the list shows this text view instead, holding the hint,
        // the loading message or whatever text is set later.
        mListView.setEmptyView(mEmptyView);
        setEmptyViewText(R.string.search_hint_large);
        findViewById(R.id.fabDone).setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAd();

        Trace.i(LOG_TAG, "onCreate", "ends");

    }

    /**
     * BaseActivity calls this after favourites are cleared or restored. Redrawing is enough,
     * because getView reads each row's favourite state from FavoutiteManager again.
     */
    protected void onFavoritesListBulkModified() {
        mAddExtensionsListAdapter.notifyDataSetChanged();
    }

    public void setEmptyViewText(int strringResourceId) {

        String text = getString(strringResourceId);
        Trace.i(LOG_TAG, "setEmptyViewText", text);
        mEmptyView.setText(text);
    }

    private void searchExtension(String searchString) {
        Trace.i(LOG_TAG, "searchExtension", Constants.STARTS);

        if(retrofitCall != null){
            retrofitCall.cancel();
        }

        // Emptying the list first brings the empty view back, so the loading text below is what
        // the user sees while the request runs.
        mAddExtensionsListAdapter.setExtensionList(new ArrayList<Extension>());
        mAddExtensionsListAdapter.notifyDataSetChanged();
        setEmptyViewText(R.string.loading_result_msg);

        retrofitCall = mWebInterface.search(searchString, mListView, this);

        Trace.i(LOG_TAG, "searchExtension", Constants.ENDS);
    }

    public void showSnackBar(int msgId) {
        Snackbar.make(mListView, getString(msgId), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // && binds tighter than ||, so the key-event checks apply only to the third case: a
        // hardware Enter key-down. The IME search and done actions match on their own.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent != null &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // An IME action comes with a null keyEvent and searches. An Enter pressed with Shift
            // does not search.
            if (keyEvent == null ||
                    !keyEvent.isShiftPressed()) {
                searchExtension(textView.getText().toString());
            }
        }
        // Returning false leaves the event unconsumed, so the system's default handling of the
        // action still runs.
        return false;
    }

    public void onNoPendingCalls(){

    }

    /**
     * Returns null before any instance is created and after the current one is destroyed.
     */
    public static AddExtensionActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onDestroy() {
        // Only this screen's own reference is dropped; a newer one may already have replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fabDone){
            finish();
        }
    }

    /**
     * Id of the ViewStub in the base layout that onCreate inflates.
     */
    protected  int getActivityRootId() {
        return R.id.activity_add_extension;
    }
}
