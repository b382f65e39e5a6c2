/*
 * Base for the ads fetch tasks: subclasses supply the URL and handle the body on the main thread
 * in onPostExecute.
 */
package com.prisavik.inads.task;

import android.content.Context;
import android.os.AsyncTask;

import com.prisavik.inads.AdsLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs getUrl() in the background and hands the body (null on failure) to onPostExecute.
 */
public abstract class DataLoadingTask extends AsyncTask<Void, Void, String> {
    /**
     * Four fixed threads, for executeOnExecutor when tasks should run side by side instead of one
     * at a time.
     */
    public static final Executor QUAD_THREAD_EXECUTOR = Executors.newFixedThreadPool(4);

    /**
     * One client shared by every task, so its connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    protected final Context context;

    public DataLoadingTask(Context context) {
        this.context = context;
    }

    public abstract String getUrl();

    @Override
    protected String doInBackground(Void... params) {
        try {
            Response response = client.newCall(new Request.Builder().url(getUrl()).build()).execute();
            try {
                // A non-2xx reply gives null, the same as a thrown error, so subclasses cannot
                // tell the two apart.
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            AdsLogger.log(e.toString());
            return null;
        }
    }
}
