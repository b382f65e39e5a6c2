/*
 * Keeps one shared OkHttpClient with fixed timeouts, built when the singleton is first requested.
 */
package selfie.celeb.epic;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientInstance {

    private static HttpClientInstance instance;

    /**
     * The first call creates the instance and its client; later calls return that same instance.
     */
    public static HttpClientInstance getInstance() {
        if (instance == null) {
            instance = new HttpClientInstance();
        }
        return instance;
    }

    private HttpClientInstance() {
        client = createHttpClient();
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts are 65 s to connect, 55 s to write and 45 s to read.
        return builder.connectTimeout(65L, TimeUnit.SECONDS)
                .writeTimeout(55L, TimeUnit.SECONDS)
                .readTimeout(45L, TimeUnit.SECONDS)
                .build();
    }

    private OkHttpClient client;

    public OkHttpClient getClient() {
        return this.client;
    }
}
