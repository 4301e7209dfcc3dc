/*
 * Tracks, for each TaskInfo unique key, whether its request is new, running, done or expired, in
 * rows of the request-state table reached through a ContentResolver. Task reads the state before
 * deciding whether to call the network, and writes it as the request moves on. Reads also expire
 * rows: a DONE row older than the task's expiration time, or an IN_PROGRESS row older than 20
 * seconds, is reset. Both public methods are synchronized on the instance, so one manager
 * serializes its own reads and writes.
 */
package com.yandex.mobile.news.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.yandex.mobile.news.db.Table.RequestState;
import com.yandex.mobile.news.network.StateRequest;

import java.util.Date;

public class StateManager implements IRequestStateProvide {
    private Context mContext;
    /**
     * Integer codes stored in the state column; intRequestToStateRequest and requestStateToInt map
     * them to and from StateRequest.
     */
    public static final int NEW = 1;
    public static final int IN_PROGRESS = 2;
    public static final int DONE = 3;
    public static final int EXPIRED = 4;
    /**
     * Milliseconds after which an IN_PROGRESS row is treated as abandoned and expired.
     */
    public static final int DEFAULT_REQUEST_TIMEOUT = 20 * 1000;

    public StateManager(Context context) {
        mContext = context;
    }

    @Override
    public synchronized StateRequest getRequestState(TaskInfo info) {
        StateRequest state = StateRequest.NEW;
        // A TaskInfo marked ISupportTaskInfo never touches the table and is always reported as
        // NEW.
        boolean ignoreCaching = info instanceof ISupportTaskInfo;
        if (!ignoreCaching) {
            int expTime = info.getExpirationTime();
            // A non-positive expiration time reports EXPIRED without querying or writing the
            // table.
            if (expTime <= 0) {
                state = StateRequest.EXPIRED;
            } else {
                String key = info.getUniqueKey();
                Cursor cursor = mContext.getContentResolver()
                        .query(RequestState.CONTENT_URI, null, RequestState.COLUMN_KEY + " = ? ", new String[]{key}, null);
                if (cursor != null) {
                    // If no row exists yet for this key, one is inserted as NEW and NEW is
                    // returned.
                    if (!cursor.moveToFirst()) {
                        createNewRequest(info);
                    } else if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        state = intRequestToStateRequest(cursor.getInt(cursor
                                .getColumnIndex(RequestState.COLUMN_STATE)));

                        // Setting EXPIRED deletes the row and inserts a fresh NEW one, but EXPIRED
                        // is still returned so that the caller re-runs the request.
                        if (state == StateRequest.DONE) {
                            if (checkExpTime(cursor, expTime)) {
                                this.setRequestState(info, StateRequest.EXPIRED);
                                state = StateRequest.EXPIRED;
                            }
                        } else if (state == StateRequest.IN_PROGRESS) {
                            if (checkExpTime(cursor, DEFAULT_REQUEST_TIMEOUT)) {
                                this.setRequestState(info, StateRequest.EXPIRED);
                                state = StateRequest.EXPIRED;
                            }
                        }
                    }
                    cursor.close();
                }
            }
        }
        return state;
    }

    @Override
    public synchronized void setRequestState(TaskInfo info, StateRequest state) {
        // A null info or state does nothing.
        if (info != null && state != null) {
            String key = info.getUniqueKey();
            // EXPIRED is never stored; instead the row is replaced by a NEW one with the current
            // time.
            if (state == StateRequest.EXPIRED) {
                mContext.getContentResolver().delete(RequestState.CONTENT_URI,
                        RequestState.COLUMN_KEY + " = ? ", new String[]{key});
                createNewRequest(info);
            } else {
                Cursor cursor = mContext.getContentResolver().query(
                        RequestState.CONTENT_URI, null,
                        RequestState.COLUMN_KEY + " = ? ", new String[]{key},
                        null);

                // Updating also resets the time column, so the ages of DONE and IN_PROGRESS rows
                // count from the last state change. If no row exists, a NEW row is inserted rather
                // than the requested state.
                if (cursor != null && cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(RequestState.COLUMN_STATE,
                            requestStateToInt(state));
                    values.put(RequestState.COLUMN_CREATE_TIME,
                            System.currentTimeMillis());
                    mContext.getContentResolver().update(RequestState.CONTENT_URI,
                            values, RequestState.COLUMN_KEY + " = ? ",
                            new String[]{key});
                } else {
                    createNewRequest(info);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns true when the stored time is more than ttl milliseconds old, with both times taken
     * as int. Example: stored 1000, now 22000 and ttl 20000 give 21000 > 20000, so true.
     */
    private static boolean checkExpTime(Cursor cursor, int ttl) {
        int timeRequest = cursor.getInt(cursor
                .getColumnIndex(RequestState.COLUMN_CREATE_TIME));
        int now = (int) new Date().getTime();
        return now - timeRequest > ttl;
    }

    private void createNewRequest(TaskInfo info) {
        ContentValues values = new ContentValues();
        String key = info.getUniqueKey();
        values.put(RequestState.COLUMN_KEY, key);
        values.put(RequestState.COLUMN_STATE, NEW);
        values.put(RequestState.COLUMN_CREATE_TIME, System.currentTimeMillis());
        mContext.getContentResolver().insert(RequestState.CONTENT_URI, values);
    }

    private StateRequest intRequestToStateRequest(int state) {
        switch (state) {
            case NEW:
                return StateRequest.NEW;
            case IN_PROGRESS:
                return StateRequest.IN_PROGRESS;
            case DONE:
                return StateRequest.DONE;
            case EXPIRED:
                return StateRequest.EXPIRED;
            // Any unrecognized stored code is read as EXPIRED.
            default:
                return StateRequest.EXPIRED;
        }
    }

    private int requestStateToInt(StateRequest state) {
        switch (state) {
            case NEW:
                return NEW;
            case IN_PROGRESS:
                return IN_PROGRESS;
            case DONE:
                return DONE;
            default:
                return EXPIRED;
        }
    }
}
