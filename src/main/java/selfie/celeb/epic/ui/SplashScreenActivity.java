/*
 * Runs the app's start screen: it prepares shared app state, makes sure the expansion file holding
 * the landmark data is present (downloading it through the expansion downloader service when
 * needed), loads native libraries and face detectors, and then either opens MainActivity or shows
 * the terms and privacy panel. initializeApp drives the sequence. After AppLoader finishes on an
 * io thread, it starts data seeding, the expansion check or download, native setup, remote
 * requests and language setup, each as its own Rx chain collected in disposables. The native setup
 * thread polls AppLoader until the expansion file is marked available, which the delivered-file
 * check, launchDownloader or the download callbacks do, and exitApp ends that polling once the
 * activity is destroyed. Rotating tips appear once the language has been applied, and an image
 * shared to the app is passed on to MainActivity.
 */
package selfie.celeb.epic.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import selfie.celeb.epic.AppBus;
import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppLoader;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.pubsub.UnzipDataEvent;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.utils.FaceSwapNative;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.NativeLibLoader;
import selfie.celeb.epic.utils.OpenCVFaceDetector;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.utils.VisionFaceDetector;
import selfie.celeb.epic.utils.ZipManager;
import selfie.celeb.epic.utils.expansion.ExpansionDownloaderService;
import selfie.celeb.epic.widget.RobotoTextView;

/**
 * Acts as the expansion downloader's client, receiving service connection, state and progress
 * callbacks. It is also the click listener for the three buttons on the terms panel.
 */
public class SplashScreenActivity extends AppCompatActivity implements IDownloaderClient, View.OnClickListener {

    /**
     * Holds every Rx subscription started by the init steps so onDestroy can cancel them together.
     * The event-bus subscription is kept apart in disposableObserver because it follows the resume
     * and pause cycle instead.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private ImageView mLogo;
    private TextView mStatus;
    private TextView mCurrentSize;
    private TextView mSpeed;
    private ProgressBar mProgressBar;
    private LinearLayout mTermPolicyFrame;
    private TextSwitcher mTextSwitcher;
    private TextView mStartedInfo;
    private TextView mGetStarted;
    private TextView mPolicy;
    private TextView mTerms;

    /**
     * Proxy to the download service, set in onServiceConnected. mDownloaderClientStub is the local
     * end that receives the service's callbacks; it is connected in onStart and disconnected in
     * onStop.
     */
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;

    /**
     * Set in onDestroy and read by the polling loops in initializeNativeLib on an io thread, so
     * those loops stop waiting once the activity is gone.
     */
    private boolean exitApp = false;

    /**
     * loadTipList replaces and shuffles this list. tipPos is the index of the next tip to show and
     * wraps back to 0 after the last one.
     */
    private List<String> lstTip = new ArrayList<>();
    private int tipPos = 0;
    /**
     * Created lazily on the main thread by loadTipList or tipRunnable, and set back to null in
     * onDestroy after its pending callbacks are removed.
     */
    private Handler handler;
    /**
     * File path of an image shared to the app with ACTION_SEND, or null; it is forwarded to
     * MainActivity as the send-image extra.
     */
    private String sendImagePath;

    private DisposableObserver disposableObserver;

    /** How many of initializeData's two tasks have finished. */
    private int initDataDone = 0;

    /**
     * Only one main expansion file is declared. Its version builds the expected file name, and its
     * byte size must match for xAPKFilesDelivered to treat the file as present.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    20, // the version of the APK that the file was uploaded
                    // against
                    49841786L // the length of the attached file, in bytes
            )
    };

    /**
     * The TextSwitcher calls this factory for each of the two views it alternates between, so both
     * tip views get the same white, semi-transparent, top-centered style.
     */
    private ViewSwitcher.ViewFactory mFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            RobotoTextView t = new RobotoTextView(SplashScreenActivity.this);
            t.setTextColor(Color.WHITE);
            t.setAlpha(0.6f);
            t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            return t;
        }
    };
    /**
     * Shows the tip at tipPos, advances the index and reposts itself every 5000 ms, so the tips
     * keep cycling while the handler holds it. With three tips the shown indices run 0, 1, 2, 0
     * and so on. An empty list returns at once, and nothing is rescheduled.
     */
    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            if (lstTip == null || tipPos >= lstTip.size())
                return;
            mTextSwitcher.setText(getString(R.string.tips, 
                    lstTip.get(tipPos)));
            tipPos = (tipPos + 1) % lstTip.size();

            if (handler == null)
                handler = new Handler();
            // Removing any pending copy first keeps a single scheduled instance, even when the
            // runnable is also posted from loadTipList.
            handler.removeCallbacks(tipRunnable);
            handler.postDelayed(tipRunnable, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.startTime("Splash");

        // Keeps the screen on for as long as this window is shown, which covers the expansion
        // download and the native setup.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The stub has to exist before onStart, which connects it; it routes the download
        // service's callbacks to this activity.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                ExpansionDownloaderService.class);
        setContentView(R.layout.splash_screen);

        mLogo = findViewById(R.id.logo);
        mStatus = findViewById(R.id.status);
        mCurrentSize = findViewById(R.id.current_size);
        mSpeed = findViewById(R.id.speed);
        mProgressBar = findViewById(R.id.loading_progressbar);
        mTextSwitcher = findViewById(R.id.text_switcher);
        mTermPolicyFrame = findViewById(R.id.terms_policy_frame);
        mStartedInfo = findViewById(R.id.started_info);
        mGetStarted = findViewById(R.id.get_started);
        mPolicy = findViewById(R.id.privacy_policy);
        mTerms = findViewById(R.id.terms_of_service);
        mGetStarted.setOnClickListener(this);
        mPolicy.setOnClickListener(this);
        mTerms.setOnClickListener(this);

        sendImagePath = null;

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only an image shared with ACTION_SEND and an image MIME type is picked up; any other
        // launch leaves sendImagePath null.
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/"))
            getSendImage(intent);

        // The work runs asynchronously, so the Splash timing around this call measures only view
        // setup and subscription, not the init steps themselves.
        initializeApp();

        AppLog.endTime("Splash", "Time: ");
    }

    /**
     * Resolves the shared stream URI to a file path through Utils. An empty result leaves
     * sendImagePath unchanged and only logs a warning.
     */
    private void getSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        String filePath = Utils.getFilePathFromUri(getBaseContext(), imageUri);
        if (!TextUtils.isEmpty(filePath))
            sendImagePath = filePath;
        else AppLog.w("Receive intent empty");
    }

    /**
     * Called after the language has been applied, so the tip strings are read in the chosen
     * locale. Shuffling makes each launch start at a random tip.
     */
    private void loadTipList() {
        lstTip = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.tip_list)));
        Collections.shuffle(lstTip);

        mTextSwitcher.setFactory(mFactory);

        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mTextSwitcher.setInAnimation(in);

        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        out.setDuration(350);
        mTextSwitcher.setOutAnimation(out);

        if (handler == null)
            handler = new Handler();
        // A zero delay shows the first tip on the next message-loop pass; tipRunnable then
        // schedules the rest.
        handler.postDelayed(tipRunnable, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap on Get Started adds one to show_policy_count, and the success path in
            // initializeNativeLib skips the panel once the count reaches 2. After a reset to 0 the
            // panel shows on two launches: a tap gives 1, the next launch still shows it, a tap
            // gives 2, and the third launch goes straight through.
            case R.id.get_started:
                int count = AppPref.getInstance().getInt("show_policy_count", 2);
                count++;
                AppPref.getInstance().setInt("show_policy_count", count);

                // Passes the shared image path on to MainActivity; finishing takes the splash off
                // the back stack.
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                if (!TextUtils.isEmpty(sendImagePath))
                    intent.putExtra("send-image", sendImagePath);
                startActivity(intent);
                finish();
                break;
            // The policy and terms buttons open a web view on top of the splash screen and leave
            // it running underneath.
            case R.id.privacy_policy:
                intent = new Intent(getBaseContext(), WebViewActivity.class);
                intent.putExtra(Constants.WEB_BUNDLE, "http://policy-host.example/privacy-policy.html");
                startActivity(intent);
                break;
            case R.id.terms_of_service:
                intent = new Intent(getBaseContext(), WebViewActivity.class);
                intent.putExtra(Constants.WEB_BUNDLE, "http://policy-host.example/termofservice.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * Ends the splash screen and shows the download error message. Every failure in the expansion
     * and native setup path comes through here.
     */
    private void reportExpansionDlibNotExisted() {
        finish();
        Toast.makeText(getBaseContext(),
                R.string.download_dlib_error, Toast.LENGTH_LONG).show();
    }

    private void initializeApp() {
        // AppLoader runs on an io thread, and the remaining steps continue on the main thread. An
        // error is reported as a missing expansion file, and none of the later steps run.
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                // Runs AppLoader's setup off the main thread. Returning just(true) passes a single
                // value to onNext, and an exception thrown here goes to onError instead.
                AppLoader.getInstance().initializeApp(getBaseContext());
                return Observable.just(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {

                        // initializeData sets the flag once both tasks have finished, so data that
                        // was not stored is initialized again on the next launch.
                        if (!AppPref.getInstance().getBoolean("init_data", false)) {
                            initializeData();
                        }

                        // If the expansion file is missing or has the wrong size, a download
                        // starts only when the OBB folder is writable. Otherwise the splash ends
                        // with an error, and none of the remaining steps run.
                        if (!xAPKFilesDelivered()) {
                            if (!Helpers.canWriteOBBFile(getBaseContext())) {
                                reportExpansionDlibNotExisted();
                                return;
                            }
                            launchDownloader();
                        } else {
                            // A file that is present but cannot be read is treated as a failure,
                            // just like a missing one.
                            if (!xAPKFilesReadable()) {
                                AppLog.e("Cannot read APKx File.  Permission Perhaps?");
                                reportExpansionDlibNotExisted();
                                return;
                            }
                            // Marking the file available releases the wait loop in
                            // initializeNativeLib.
                            AppLoader.getInstance().downloadedExpansionDlib();
                            hideXAPKDownloadProgress();
                        }

                        // These three steps each start their own chain at once and do not wait for
                        // each other. initializeNativeLib still waits for the expansion file
                        // before it uses it.
                        initializeNativeLib();
                        requestData();
                        initLanguage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in AppLoader.initializeApp ends the splash with the download
                        // error.
                        reportExpansionDlibNotExisted();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initDebug loads the OpenCV library bundled with the app. When that fails, initAsync asks
        // the OpenCV manager to load it and reports back through mLoaderCallback. In both cases
        // SUCCESS leads to AppLoader.initializeOpenCVJava.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.2.0", this, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        // A new bus subscription is made on each resume and disposed in onPause, so events are
        // handled only while the activity is in the foreground.
        disposableObserver = AppBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if (o instanceof UnzipDataEvent) {
                            UnzipDataEvent event = (UnzipDataEvent)o;
                            int percent = event.getPercent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Relies on onResume having set disposableObserver before this pause.
        if (!disposableObserver.isDisposed())
            disposableObserver.dispose();
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                // Any other status is left to BaseLoaderCallback's default handling.
                case LoaderCallbackInterface.SUCCESS: {
                    AppLoader.getInstance().initializeOpenCVJava();
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    /**
     * Seeds categories and frames on io threads. Each successful result increments initDataDone,
     * and only the second one stores init_data. If either task fails, the flag stays false, and
     * initializeApp runs both tasks again on the next launch.
     */
    public void initializeData() {
        disposables.add(TaskObservable.initializeCategory(getBaseContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // The flag is stored once both tasks have stored their data.
                        if (++initDataDone == 2)
                            AppPref.getInstance().setBoolean("init_data", true);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );

        disposables.add(TaskObservable.initializeAllFrame(getBaseContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // The flag is stored once both tasks have stored their data.
                        if (++initDataDone == 2)
                            AppPref.getInstance().setBoolean("init_data", true);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Prepares everything the face-swap code needs on an io thread, then decides on the main
     * thread where the user goes next.
     */
    public void initializeNativeLib() {
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                // NativeLibLoader loads the libraries in this order, with c++_shared ahead of the
                // libraries listed after it.
                NativeLibLoader.loadLib(getBaseContext(), "imagepipeline");
                NativeLibLoader.loadLib(getBaseContext(), "c++_shared");
                NativeLibLoader.loadLib(getBaseContext(), "gpuimage-library");
                NativeLibLoader.loadLib(getBaseContext(), "android_dlib");
                NativeLibLoader.loadLib(getBaseContext(), "native-lib");

                File cascadeFilePath = new File(FolderManager.getInstance()
                        .getFolderDir(), Constants.CASCADE_FRONTALFACE);
                File eyelineFilePath = new File(FolderManager.getInstance()
                        .getFolderDir(), Constants.EYELINE);
                File eyebrowMaleFilePath = new File(FolderManager.getInstance()
                        .getFolderDir(), Constants.EYEBROW_MALE);
                File eyebrowFemaleFilePath = new File(FolderManager.getInstance()
                        .getFolderDir(), Constants.EYEBROW_FEMALE);

                // The learning archive in the assets is unzipped into the app folder when any one
                // of the four model files is missing, so a partly removed set is restored in full.
                if (!cascadeFilePath.exists() || !eyelineFilePath.exists() || !eyebrowMaleFilePath.exists() || !eyebrowFemaleFilePath.exists()) {
                    AppLog.startTime("Unzip");
                    AssetManager assetManager = getAssets();
                    InputStream in = assetManager.open(Constants.LEARNING_FILE);
                    ZipManager.unzip(in, FolderManager.getInstance().getFolderDir(), Constants.LEARNING_FILE_SIZE);
                    AppLog.endTime("Unzip", "Unzip raw data:");
                }

                // Both face detectors are set up before the landmark step.
                OpenCVFaceDetector.getInstance().initialize();
                VisionFaceDetector.getInstance().initialize(getBaseContext());

                // Wait until the expansion file is available
                while (!AppLoader.getInstance().isHaveExpansionDlibFile() && !exitApp)
                    Thread.sleep(200);

                // The landmark data is the main expansion file itself. If it is missing after the
                // wait, false makes the observer end the splash with an error.
                File landmarkFilePath = new File(xAPKFilePath(true));
                if (!landmarkFilePath.exists())
                    return Observable.just(false);

                AppLog.startTime("InitDlib");
                // FaceSwapNative receives the landmark, eyeline and both eyebrow file paths, and
                // AppLoader is then told that dlib is initialized.
                FaceSwapNative.initialize(landmarkFilePath.getPath(), eyelineFilePath.getPath(),
                        eyebrowMaleFilePath.getPath(), eyebrowFemaleFilePath.getPath(), false);
                AppLoader.getInstance().initializeDlib();
                AppLog.endTime("InitDlib", "Initialize native lib:");

                // Polls every 200 ms until AppLoader reports full initialization or the activity
                // is destroyed.
                while (!AppLoader.getInstance().isInitialized() && !exitApp)
                    Thread.sleep(200);

                return Observable.just(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        if (value) {
                            // A first run (no stored version), an unknown current version (0) or
                            // an upgrade resets show_policy_count to 0, so the terms panel shows
                            // again. The new version code is stored only when it is known; with a
                            // current version code of 0 the reset repeats on every launch.
                            int oldVersionCode = AppPref.getInstance().getInt("app_version_code", 0);
                            int currentVersionCode = Utils.getVersionCode(getBaseContext());

                            if (oldVersionCode == 0 || currentVersionCode == 0 || currentVersionCode > oldVersionCode) {
                                AppPref.getInstance().setInt("show_policy_count", 0);

                                if (currentVersionCode > 0)
                                    AppPref.getInstance().setInt("app_version_code", currentVersionCode);
                            }

                            // A count of 2 or more sends the user straight to MainActivity. Below
                            // that, the terms panel fades in, the tips are hidden, and the logo
                            // and info text move up 30 dp.
                            int count = AppPref.getInstance().getInt("show_policy_count", 2);
                            if (count >= 2) {
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                if (!TextUtils.isEmpty(sendImagePath))
                                    intent.putExtra("send-image", sendImagePath);
                                startActivity(intent);
                                finish();
                            } else {
                                Utils.animateVisible(mTermPolicyFrame);
                                Utils.animateVisible(mStartedInfo);
                                Utils.animateGone(mTextSwitcher);

                                mLogo.animate().translationY(-Utils.dpToPixel(getBaseContext(), 30)).setDuration(300).start();
                                mStartedInfo.animate().translationY(-Utils.dpToPixel(getBaseContext(), 30)).setDuration(300).start();
                            }
                        } else {
                            reportExpansionDlibNotExisted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportExpansionDlibNotExisted();
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Fires three remote requests (config, categories, frames) in parallel. Their results are not
     * used here, and an error ends only that one request without affecting the splash flow.
     */
    public void requestData() {
        disposables.add(TaskObservable.requestConfig(getBaseContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );

        disposables.add(TaskObservable.requestCategory(getBaseContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<CategoryModel>>() {
                    @Override
                    public void onNext(List<CategoryModel> value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );

        disposables.add(TaskObservable.requestAllFrame(getBaseContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<FrameModel>>() {
                    @Override
                    public void onNext(List<FrameModel> value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Chooses the language only once. The first run stores vi when the network country is VN or
     * the default locale's language contains vi, and en otherwise. It then sets set_language so
     * that later runs reuse the stored choice.
     */
    private void initLanguage() {
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                if (AppPref.getInstance().getBoolean("set_language", false))
                    return Observable.just(true);

                String countryISO = Utils.getNetworkCountryIso(getBaseContext());
                Log.i("SetLanguage", "countryISO: " + countryISO);
                if (countryISO.equals("VN")) {
                    AppPref.getInstance().setString("language", "vi");
                } else if (Locale.getDefault().getLanguage().contains("vi")) {
                    AppPref.getInstance().setString("language", "vi");
                } else {
                    AppPref.getInstance().setString("language", "en");
                }

                AppPref.getInstance().setBoolean("set_language", true);

                return Observable.just(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // Back on the main thread, the stored language sets AppConfig's English
                        // flag and replaces the locale in the resource configuration. Strings read
                        // afterwards, such as the tips, then use that language.
                        if (value) {
                            String strLan = AppPref.getInstance().getString("language",
                                    "en");
                            AppConfig.getInstance().setLanguageEN("en".equalsIgnoreCase(strLan));
                            Log.i("SetLanguage", "locale: " + strLan);
                            // Change UI language
                            Locale newLocale = new Locale(strLan);
                            Configuration config = new Configuration(getResources().getConfiguration());
                            // setLocale is used from N upward; older versions set the public
                            // locale field instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                config.setLocale(newLocale);
                            } else {
                                config.locale = newLocale;
                            }
                            getResources().updateConfiguration(config, null);

                            loadTipList();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Called once the client stub binds to the download service. The proxy allows downloads
        // over cellular and registers this client's messenger so that state and progress updates
        // flow back.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Maps each download state to whether the progress bar is indeterminate and whether the
     * download has stopped. Every stopped or failed state shows the download error text.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                indeterminate = true;
                paused = false;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Completion marks the expansion file available, which releases the wait in
            // initializeNativeLib, and hides the progress views without changing the bar's mode.
            case IDownloaderClient.STATE_COMPLETED:
                AppLoader.getInstance().downloadedExpansionDlib();
                hideXAPKDownloadProgress();
                return;
            default:
                paused = true;
                indeterminate = true;
                break;
        }
        mProgressBar.setIndeterminate(indeterminate);
        if (paused) {
            mStatus.setText(R.string.download_dlib_error);
            mStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Byte counts are longs, so both are shifted right by 8 (divided by 256) to fit the
        // ProgressBar's int range. The 49841786-byte file gives a max of 194694.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // Reaching the total switches the status text and hides the progress views. A negative
        // progress value leaves everything unchanged.
        if (progress.mOverallProgress >= progress.mOverallTotal) {
            mStatus.setText(R.string.loading_dlib);
            hideXAPKDownloadProgress();
        } else if (progress.mOverallProgress >= 0) {
            mStatus.setText(getString(R.string.downloading_dlib,
                    Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal)));
            mStatus.setVisibility(View.VISIBLE);
            mCurrentSize.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
            mCurrentSize.setVisibility(View.VISIBLE);
            mSpeed.setText(Helpers.getSpeedString(progress.mCurrentSpeed));
            mSpeed.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the status, size, speed and progress bar together. This runs on completion, when no
     * download is needed, and when the file is already present.
     */
    public void hideXAPKDownloadProgress() {
        mStatus.setVisibility(View.GONE);
        mCurrentSize.setVisibility(View.GONE);
        mSpeed.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop keeps the downloader callbacks bound only
        // while the activity is visible.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Starts the expansion file download service if the file still has to be
     * downloaded.
     */
    private void launchDownloader() {
        // The notification intent copies this activity's launch action and categories, so tapping
        // it reopens the splash screen. CLEAR_TOP brings back an existing instance instead of
        // stacking a new one.
        try {
            // Build an intent that we can use to resume the download. We
            // resume to the UI if the notification is clicked.
            Intent launchIntent = SplashScreenActivity.this
                    .getIntent();
            Intent intentToLaunchFromNotification = new Intent(
                    SplashScreenActivity.this, SplashScreenActivity.class);
            intentToLaunchFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchFromNotification.setAction(launchIntent.getAction());

            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchFromNotification.addCategory(category);
                }
            }

            // Build PendingIntent used to open this activity when user clicks
            // the notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    SplashScreenActivity.this, 0, intentToLaunchFromNotification,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Request to start the download
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    this, pendingIntent, ExpansionDownloaderService.class);

            // When the service reports that no download is needed, the file is marked available
            // here, because no completion callback will follow.
            if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                AppLoader.getInstance().downloadedExpansionDlib();
                hideXAPKDownloadProgress();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On this error only a log entry and a stack trace are written.
            AppLog.e("Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }

    /**
     * Returns the save path of the expansion file of the given kind, or an
     * empty string if no such file is defined.
     */
    String xAPKFilePath(boolean mainFile) {
        // Returns the path for the first declared file of the requested kind. With only the main
        // entry defined, xAPKFilePath(true) gives the landmark file path used by
        // initializeNativeLib.
        for (XAPKFile xf : xAPKS) {
            if (xf.mIsMain == mainFile) {
                String fileName = Helpers.getExpansionAPKFileName(getBaseContext(),
                        xf.mIsMain, xf.mFileVersion);
                return Helpers.generateSaveFileName(getBaseContext(), fileName);
            }
        }
        return "";
    }

    /**
     * Go through each of the APK Expansion files defined in the structure
     * above and determine if the files are present and match the required
     * size.
     *
     * @return true if they are present.
     */
    boolean xAPKFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,
                    xf.mFileVersion);
            // A file counts as delivered only if it exists with the declared size; a file of any
            // other size makes initializeApp start the downloader.
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Checks that each of the APK Expansion files can be read.
     *
     * @return false if the file status of any of them is 2
     */
    boolean xAPKFilesReadable() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,
                    xf.mFileVersion);
            if (Helpers.getFileStatus(this, fileName) == 2)
                return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting exitApp lets the io thread leave its polling loops. Disposing the composite
        // cancels every init chain, so their observers no longer act on the finished activity.
        exitApp = true;

        if (!disposables.isDisposed())
            disposables.dispose();

        if (handler != null) {
            // Removing the tip callbacks stops the 5-second rescheduling before the handler
            // reference is dropped.
            handler.removeCallbacks(tipRunnable);
            handler = null;
        }

        Utils.unbindDrawables(mLogo);
    }

    /**
     * Describes an expansion file: whether it is the main file, the app
     * version it belongs to and its size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
