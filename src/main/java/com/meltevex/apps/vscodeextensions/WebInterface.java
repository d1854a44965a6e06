/*
 * Sends extension gallery queries through Retrofit and routes the results to the UI or to a
 * download callback. A single Retrofit client and IVSCodeEndpoint proxy are built in a static
 * initializer and shared by every instance. search and downloadExtensionById each wrap one
 * criterion in one Filter inside a SearchRequest, enqueue the request asynchronously and return
 * the Call so the caller can cancel it. Each call is registered with the shared
 * OngoingCallsManager after enqueueing, and its callbacks report completion to that manager; when
 * no calls remain, the manager's listener notifies whichever of MainActivity, AddExtensionActivity
 * and DetailsActivity currently has an instance.
 */
package com.meltevex.apps.vscodeextensions;

import android.widget.ListView;

import com.meltevex.apps.vscodeextensions.models.request.Criterium;
import com.meltevex.apps.vscodeextensions.models.request.Filter;
import com.meltevex.apps.vscodeextensions.models.request.SearchRequest;
import com.meltevex.apps.vscodeextensions.models.response.Extension;
import com.meltevex.apps.vscodeextensions.models.response.QueryResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebInterface {
    /**
     * Created once from the shared Retrofit instance in the static block, so every request from
     * any instance goes through this proxy.
     */
    static IVSCodeEndpoint apiService;

    static Retrofit retrofit;
    /**
     * Retrofit requires the base URL to end with "/" so relative endpoint paths resolve under it.
     * The system property gallery.url, where set, points it at another gallery.
     */
    public static final String BASE_URL = System.getProperty("gallery.url", "https://marketplace.visualstudio.com/_apis/public/gallery/");

    static {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

            apiService = retrofit.create(IVSCodeEndpoint.class);
    }

    /**
     * Searches by free text and refills the given ListView, whose adapter must be an
     * AddExtensionsListAdapter, with the extensions of the first result set; the activity receives
     * the status messages.
     */
    public Call search(String query, final ListView listView, final AddExtensionActivity activity) {
        List<Criterium> criteriaList = new ArrayList<>();

        // Filter type 10 makes the criterion value free search text.
        criteriaList.add(new Criterium(FilterType_SearchText,query));
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(criteriaList));

        SearchRequest searchRequest = new SearchRequest(filters);

        Call<QueryResult> searchCall = apiService.searchExtensions(searchRequest);

        searchCall.enqueue(new Callback<QueryResult>() {
            @Override
            public void onResponse(Call<QueryResult> call, Response<QueryResult> response) {
                if(response != null && call != null) {
                    Trace.i(LOG_TAG, "search_onResponse", response.toString());
                    QueryResult queryResult = response.body();
                    AddExtensionsListAdapter adapter = (AddExtensionsListAdapter) listView.getAdapter();
                    List<Extension> tempList = new ArrayList<>();
                    // Only the first result set is used; a missing body, null results or an empty
                    // result list leave tempList empty.
                    if(queryResult != null && queryResult.getResults() != null && queryResult.getResults().size() > 0) {
                        tempList = queryResult.getResults().get(0).getExtensions();
                    }
                    // An empty list selects the empty-search message, and any other count selects
                    // the response-received message.
                    int emptyViewMsgId = tempList.size() == 0 ? R.string.empty_search_result: R.string.response_recieved;
                    activity.setEmptyViewText(emptyViewMsgId); // update message
                    adapter.setExtensionList(tempList);
                    adapter.notifyDataSetChanged();

                    // The flag is static, so the ready-to-select snackbar appears once per
                    // process, on the first response that gets this far, even one with no results.
                    if(!readyToSelectMsgShown) {
                        activity.showSnackBar(R.string.readyttoselectmsg);
                        readyToSelectMsgShown = true;
                    }

                    sOngoingCallsManager.onCallCompleted(call);
                }
            }

            @Override
            public void onFailure(Call<QueryResult> call, Throwable t) {
                Trace.e(LOG_TAG, "search_onFailure", call + t.toString());
                // Cancelling the returned Call also lands here, so a cancellation gets its own
                // message instead of the network-failure text.
                if (call.isCanceled()) {
                    activity.setEmptyViewText(R.string.callCancelled);

                } else {
                    activity.setEmptyViewText(R.string.networkcallfailed);
                }
                sOngoingCallsManager.onCallCompleted(call);
            }
        });

        // Counting each enqueued call here, and uncounting it in its callbacks, lets
        // anyPendingCalls and the no-pending-calls notification follow requests still in flight.
        sOngoingCallsManager.onCallEnqueued(searchCall);
        return searchCall;
    }

    /**
     * Looks up a single extension by id and reports the outcome only through the callback, as
     * onSuccess with the extension, onFailed or onCancelled.
     */
    public Call downloadExtensionById(final String extensionId, final ExtensionManager extensionManager, final IDownloadCompleted downloadCompletedCallback) {
        List<Criterium> criteriaList = new ArrayList<>();

        // Filter type 4 makes the criterion value an extension id rather than search text.
        criteriaList.add(new Criterium(FilterType_ExtensionId, extensionId));

        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(criteriaList));

        SearchRequest searchRequest = new SearchRequest(filters);

        Call<QueryResult> downloadCall = apiService.searchExtensions(searchRequest);

        downloadCall.enqueue(new Callback<QueryResult>() {
            @Override
            public void onResponse(final Call<QueryResult> call, Response<QueryResult> response) {
                Trace.i(LOG_TAG, "downloadExtensionById:onResponse ", response.toString());
                QueryResult queryResult = response.body();
                // error responses carry no body
                if (queryResult == null || queryResult.getResults() == null || queryResult.getResults().isEmpty()) {
                    downloadCompletedCallback.onFailed(extensionId);
                    // Completion is reported before the early return, so an error response still
                    // leaves the pending-call count balanced.
                    sOngoingCallsManager.onCallCompleted(call);
                    return;
                }
                List<Extension> tempList = queryResult.getResults().get(0).getExtensions();

                Trace.i(LOG_TAG, "downloadExtensionById: ", "extension count should be 1, it is "+tempList.size());
                // Only exactly one match counts as success; zero matches or several matches are
                // both reported as a failure for the id.
                if(tempList.size() == 1) {
                    Extension extension = tempList.get(0);
                    downloadCompletedCallback.onSuccess(extension);
                } else {
                    downloadCompletedCallback.onFailed(extensionId);
                }
                sOngoingCallsManager.onCallCompleted(call);

            }

            @Override
            public void onFailure(Call<QueryResult> call, Throwable t) {
                Trace.e(LOG_TAG, "downloadExtensionById: onFailure", call + t.toString());

                // Cancellation is reported apart from network errors, so the callback can tell a
                // cancelled lookup from a failed one.
                if (call.isCanceled()) {
                    downloadCompletedCallback.onCancelled(extensionId);
                } else {
                    downloadCompletedCallback.onFailed(extensionId);
                }
                sOngoingCallsManager.onCallCompleted(call);
            }
        });

        sOngoingCallsManager.onCallEnqueued(downloadCall);

        return downloadCall;
    }




    /**
     * Asks the shared OngoingCallsManager whether any search or download call is still
     * outstanding.
     */
    public static boolean anyPendingCalls() {
        return sOngoingCallsManager.anyOnGoingCalls();
    }

    // TAG
    private static final String LOG_TAG ="WebInterface";

    /**
     * Shared by all instances and never reset once set.
     */
    private static boolean readyToSelectMsgShown = false;

    /**
     * Only the change to no pending calls triggers any action; each activity is checked for a live
     * instance, so an activity that is not running is skipped.
     */
    private static OngoingCallsManager sOngoingCallsManager = new OngoingCallsManager(new OngoingCallsManager.CallsActionListener() {
        @Override
        public void onPendingCalls() {
        }

        @Override
        public void onNoPendingCalls() {
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().onNoPendingCalls();
            }

            if (AddExtensionActivity.getInstance() != null) {
                AddExtensionActivity.getInstance().onNoPendingCalls();
            }

            if (DetailsActivity.getInstance() != null) {
                DetailsActivity.getInstance().onNoPendingCalls();
            }

        }
    });

    // the gallery's query filter types
    private static final int FilterType_SearchText = 10;
    private static final int FilterType_ExtensionId = 4;

}
