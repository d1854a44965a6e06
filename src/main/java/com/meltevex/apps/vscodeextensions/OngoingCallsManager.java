/*
 * Counts in-flight retrofit calls and tells a listener when the count goes from zero to one and
 * when it falls back to zero. The listener therefore sees one start and one end for each burst of
 * calls, rather than one per call.
 */
package com.meltevex.apps.vscodeextensions;

import java.util.ArrayList;

import retrofit2.Call;

public class OngoingCallsManager {
    public static interface CallsActionListener {
        public void onPendingCalls();

        public void onNoPendingCalls();
    }

    private static final String LOG_TAG = "OngoingCallsManager";
    private CallsActionListener mCallsActionListener;
    private ArrayList<Call> mCurrentOngoingCalls;

    public OngoingCallsManager(CallsActionListener callsActionListener) {
        mCallsActionListener = callsActionListener;
        mCurrentOngoingCalls = new ArrayList<Call>();
    }

    public void onCallEnqueued(Call call) {
        mCurrentOngoingCalls.add(call);
        // Example: enqueuing A then B notifies once, on A; completing B then A notifies once, on
        // A.
        if (mCurrentOngoingCalls.size() == 1) {
            Trace.i(LOG_TAG, "onCallEnqueued", "notifying onPendingCalls");
            mCallsActionListener.onPendingCalls();
        }
    }

    public void onCallCompleted(Call call) {
        // Removes one matching occurrence. A call that is not tracked, completed while the list is
        // empty, fires onNoPendingCalls again.
        mCurrentOngoingCalls.remove(call);
        if (mCurrentOngoingCalls.size() == 0) {
            Trace.i(LOG_TAG, "onCallCompleted", "notifying onNoPendingCalls");
            mCallsActionListener.onNoPendingCalls();
        }
    }

    public boolean anyOnGoingCalls() {
        return mCurrentOngoingCalls.size() != 0;
    }
}
