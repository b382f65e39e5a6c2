/*
 * Wraps OkHttp calls run on the shared client from HttpClientInstance. makeRequest builds a
 * request from a URL, optional headers and parameters, lets createMultiPartBody attach a body that
 * fits the method, and runs it synchronously. uploadFile checks its text fields and files first,
 * then posts them all as one multipart form. Both read the response body as a string and close it
 * in a finally block. Because the calls block, callers must run them off the main thread. getCache
 * builds a 10 MB disk cache under the app cache directory.
 */
package selfie.celeb.epic.request;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.HttpClientInstance;

public class OKRequest {
    static final String TAG = "OKRequest";
    static final String CACHE_DIR_NAME = "cache_selfie";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    static final int MAX_CACHE_SIZE =  10 * 1024 * 1024;//10 MB

    public enum Method {
        POST,
        GET,
        PUT,
        DELETE,
        UPLOAD
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    /**
     * Creates a new Cache object on each call, pointing at cache_selfie inside the app cache
     * directory.
     */
    public static Cache getCache(Context context)
    {
        return new Cache(getDiskCacheDir(context, CACHE_DIR_NAME), MAX_CACHE_SIZE);
    }

    /**
     * Returns the response body on a successful (2xx) status. Returns null on any other status and
     * on any exception, including network errors, a bad URL and null header or parameter values.
     * The exception is logged, not thrown.
     */
    public static String makeRequest(Context ctx, String url, Method method, ContentValues header, ContentValues param)
    {
        try {
            OkHttpClient client = HttpClientInstance.getInstance().getClient();
            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(url);

            if (header != null && header.size() > 0)
            {
                for (Map.Entry<String, Object> entry : header.valueSet()) {
                    String key = entry.getKey();
                    // toString on a null value throws here; the outer catch then makes the method
                    // return null.
                    String value = entry.getValue().toString();
                    requestBuilder.addHeader(key, value);
                }

            }

            // Only POST, PUT and DELETE change the method. GET and UPLOAD add nothing, so the
            // builder keeps OkHttp's default GET.
            createMultiPartBody(requestBuilder, method, param);

            Request request = requestBuilder.build();

            Response  response = client.newCall(request).execute();

            try {
                if (response.isSuccessful()) {
                    String resString = response.body().string();
                    Log.d(TAG, "OKRequest successful:" + resString);

                    return resString;
                }
            } finally {
                // Closes the body on failed statuses too, which releases the connection. A
                // successful body was already read in full by string().
                if (response != null) response.body().close();
            }

        } catch (Exception ex) {
            Log.e(TAG, "request error:" + ex.getMessage());
        }

        return null;
    }

    /**
     * POST and PUT always get a body. With parameters it is a multipart form whose values are
     * converted with toString; with none it is an empty form body, because OkHttp rejects POST and
     * PUT without a body.
     */
    private static void createMultiPartBody(Request.Builder rBuilder, Method method, ContentValues param) {
        if (method == Method.POST || method == Method.PUT) {
            RequestBody formBody;
            if (param != null && param.size() > 0) {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                for (Map.Entry<String, Object> entry : param.valueSet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().toString();
                    builder.addFormDataPart(key, value);
                }

                formBody = builder.build();
            } else { //if body empty:
                formBody = new FormBody.Builder().build();
            }

            if (method == Method.POST) {
                rBuilder.post(formBody);
            } else if (method == Method.PUT) {
                rBuilder.put(formBody);
            }

        } else if (method == Method.DELETE) {
            // DELETE is sent with no body, and any parameters are ignored.
            rBuilder.delete();
        }
    }

    /**
     * Posts the text fields and files as one multipart form and returns the body on success, or
     * null on a failed status. It returns null before any network call when a text value is null
     * or empty, or when a file is missing or has zero length.
     */
    public static String uploadFile(String stringUrl, HashMap<String, String> params, HashMap<String, File> paramFiles) {
        try
        {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (TextUtils.isEmpty(p.getValue())) return null;
            }

            for (Map.Entry<String, File> p : paramFiles.entrySet()) {
                File f = p.getValue();
                if (!f.exists() || f.length() == 0) return null;
            }

            OkHttpClient client = HttpClientInstance.getInstance().getClient();
            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(stringUrl);

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            for (Map.Entry<String, String> p : params.entrySet()) {
                builder.addFormDataPart(p.getKey(), p.getValue());
            }

            for (Map.Entry<String, File> p : paramFiles.entrySet()) {
                builder.addFormDataPart(p.getKey(), p.getValue().getName(),
                        RequestBody.create(MediaType.parse("image/*"), p.getValue()));
            }

            RequestBody requestBody = builder.build();
            requestBuilder.post(requestBody);

            Request request = requestBuilder.build();
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                } else {
                    String resString = response.body().string();
                    AppLog.d(TAG, "request successful: " + resString);
                    return resString;
                }
            } finally {
                if (response != null) response.body().close();
            }

        } catch (Exception ex) {
            AppLog.e(TAG, "upload error: " + ex.getMessage());
            // On any exception it returns a small JSON string with a fixed code and the exception
            // message instead of null. Callers can tell this apart from the null returned for
            // failed checks and failed statuses.
            return "{\"code\":7777,\"message\":\""+ex.getMessage()+"\"}";
        }
    }
}
