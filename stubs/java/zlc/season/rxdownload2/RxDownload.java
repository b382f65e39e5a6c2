package zlc.season.rxdownload2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Stand-in for RxDownload2: downloads files over OkHttp (which follows the JVM's proxy settings)
 * in the background, one at a time, each on one connection, into the given folder under the given
 * name, or the URL's last path segment. The file is written aside and moved in place when complete.
 * Each URL's events (waiting, started with progress, completed, failed) reach its status
 * subscribers on the main thread; a new subscriber first gets the latest one.
 */
public class RxDownload {
    private static final String TAG = "RxDownload";
    private static final int WAITING = 9991;
    private static final int STARTED = 9992;
    private static final int COMPLETED = 9995;
    private static final int FAILED = 9996;

    private static RxDownload instance;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Subject<DownloadEvent>> events = new HashMap<>();
    private String defaultSavePath;

    /**
     * The context is not used, unlike the library, which keeps it to start its download service.
     */
    public static synchronized RxDownload getInstance(Context context) {
        if (instance == null) {
            instance = new RxDownload();
        }
        return instance;
    }

    public RxDownload defaultSavePath(String savePath) {
        this.defaultSavePath = savePath;
        return this;
    }

    /**
     * Each file is fetched on one connection.
     */
    public RxDownload maxThread(int max) {
        return this;
    }

    /**
     * Downloads run one at a time.
     */
    public RxDownload maxDownloadNumber(int max) {
        return this;
    }

    public Observable<DownloadEvent> receiveDownloadStatus(String url) {
        return events(url).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<?> serviceDownload(String url) {
        return serviceDownload(url, null, null);
    }

    /**
     * Queues the download when subscribed; null name and path stand for the URL's last segment
     * and the default save path.
     */
    public Observable<?> serviceDownload(final String url, final String saveName, final String savePath) {
        final String dir = savePath != null ? savePath : defaultSavePath;
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                queue(url, new File(dir, saveName != null ? saveName : url.substring(url.lastIndexOf('/') + 1)));
                return url;
            }
        });
    }

    /**
     * Queues each URL's download into the default save path when subscribed.
     */
    public Observable<?> serviceMultiDownload(String missionId, final List<String> urls) {
        final String dir = defaultSavePath;
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                for (String url : urls) {
                    queue(url, new File(dir, url.substring(url.lastIndexOf('/') + 1)));
                }
                return urls;
            }
        });
    }

    private synchronized Subject<DownloadEvent> events(String url) {
        Subject<DownloadEvent> subject = events.get(url);
        if (subject == null) {
            subject = BehaviorSubject.<DownloadEvent>create().toSerialized();
            events.put(url, subject);
        }
        return subject;
    }

    /**
     * As with the library's download service, which is bound first, the download starts on a
     * later turn of the main loop: after the caller has subscribed to its status.
     */
    private void queue(final String url, final File file) {
        events(url).onNext(new DownloadEvent(WAITING, new DownloadStatus(0, -1)));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        download(url, file);
                    }
                });
            }
        });
    }

    private void download(String url, File file) {
        Subject<DownloadEvent> subject = events(url);
        // Every download starts again from byte zero, and a failure deletes the part file, unlike
        // the library, which keeps partial files to resume.
        File part = new File(file.getPath() + ".part");
        DownloadStatus status = new DownloadStatus(0, -1);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            status = new DownloadStatus(0, total);
            subject.onNext(new DownloadEvent(STARTED, status));
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long percent = status.getPercentNumber();
                    status = new DownloadStatus(done, total);
                    // One progress event per percent gained.
                    if (status.getPercentNumber() != percent) {
                        subject.onNext(new DownloadEvent(STARTED, status));
                    }
                }
            }
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
            subject.onNext(new DownloadEvent(COMPLETED, status));
        } catch (IOException e) {
            Log.w(TAG, e.toString());
            part.delete();
            subject.onNext(new DownloadEvent(FAILED, status));
        }
    }
}
