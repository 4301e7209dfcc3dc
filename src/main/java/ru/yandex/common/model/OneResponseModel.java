package ru.yandex.common.model;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

import java.io.IOException;

import ru.yandex.common.util.Log;

/**
 * Runs one request at a time off the calling thread and reports each change of its state to the
 * listener, on the thread that called execute.
 */
public class OneResponseModel<T> {

    public interface Listener {
        void onModelEvent(OneResponseModel model);
    }

    /** A request that the model runs; it returns its result or throws. */
    public interface Request<T> {
        T perform() throws IOException, JSONException;
    }

    private final String name;
    private volatile int state = State.IDLE;
    private volatile T result;
    private Listener listener;
    private Handler handler;

    public OneResponseModel(String name) {
        this.name = name;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public T getResult() {
        return result;
    }

    public void setState(int state) {
        this.state = state;
        final Listener current = listener;
        if (current != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    current.onModelEvent(OneResponseModel.this);
                }
            });
        }
    }

    /** Starts the request unless one is running. */
    public void execute(final Request<T> request) {
        if (state != State.IDLE && state != State.RESULT) {
            return;
        }
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        setState(State.LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    T response = request.perform();
                    if (response == null) {
                        setState(State.EMPTY_RESPONSE);
                    } else {
                        result = response;
                        setState(State.RESULT);
                    }
                } catch (HttpResponseException e) {
                    Log.e(name, "Server answered " + e.getStatusCode(), e);
                    setState(State.HTTP_ERROR);
                } catch (IOException e) {
                    Log.e(name, "Request failed", e);
                    setState(State.NETWORK_ERROR);
                } catch (JSONException e) {
                    Log.e(name, "Response is not understood", e);
                    setState(State.PARSE_ERROR);
                }
            }
        }, name).start();
    }
}
