/*
 * Fetches and caches the app's server data (categories, frames, config, timeline, search results,
 * recommended people) and uploads photos, with every operation wrapped as an RxJava Observable.
 * Each method uses Observable.defer, so nothing happens until a subscriber arrives, and the work
 * runs on whatever scheduler that subscriber chooses. Server replies are parsed with Gson and are
 * either written through CategoryDB, FrameDB and CategoryFrameDB or held in the AppData singleton.
 * The getters check AppData before the database, so the asset seeders or the request methods must
 * fill the database first. Failures are logged through AppLog rather than passed to onError.
 */
package selfie.celeb.epic.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.opencv.core.Mat;

import selfie.celeb.epic.AppBus;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.db.CategoryDB;
import selfie.celeb.epic.db.CategoryFrameDB;
import selfie.celeb.epic.db.FrameDB;
import selfie.celeb.epic.model.CategoryFrameModel;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.EventModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.PhotoUploadModel;
import selfie.celeb.epic.model.RecommendedPeopleModel;
import selfie.celeb.epic.model.SearchResultModel;
import selfie.celeb.epic.model.SearchSuggestionModel;
import selfie.celeb.epic.model.TimelineModel;
import selfie.celeb.epic.model.config.ConfigObj;
import selfie.celeb.epic.pubsub.RefreshCategoryEvent;
import selfie.celeb.epic.pubsub.RefreshFrameEvent;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.Utils;

/**
 * Stateless holder of static factory methods; all shared state lives in AppData and the database
 * helpers.
 */
public class TaskObservable {
    /**
     * Base of the service endpoints; the category, frame, timeline, search, suggestion and popular
     * URLs below are built by appending to it.
     */
    private static final String ROOT_URL = "http://services.photoapp.example/SelfieCelebServices.svc/";
    /**
     * The %d is always filled with 0 by requestCategory, giving "GetCategory?d=0".
     */
    private static final String CATEGORY_URL = ROOT_URL + "GetCategory?d=%d";
    /**
     * Formatted with c=0 and d=false by requestAllFrame, giving "GetFrame?c=0&d=false" (%b prints
     * false in lower case).
     */
    private static final String FRAME_URL = ROOT_URL + "GetFrame?c=%d&d=%b";
    /**
     * Takes the page index passed to requestTimeline, so page 2 becomes "GetFeeds?p=2".
     */
    private static final String TIMELINE_URL = ROOT_URL + "GetFeeds?p=%d";
    /**
     * Read only when the network is available; otherwise requestConfig reads the bundled
     * "config.json" asset.
     */
    private static final String CONFIG_URL = "http://photoapp.example/config.json";

    private static final String UPLOAD_FILE_URL = "http://www.photoapp.example/Upload/UploadFile";
    /**
     * The %s is replaced by the id given to joinEvent, inserted as is without URL encoding.
     */
    private static final String UPLOAD_FANPAGE = "http://www.photoapp.example/Upload/Fanpage?id=%s";

    /**
     * Receives two file parts, "source" and "destination", plus the frameid and language fields
     * from both uploadMultiPhoto overloads.
     */
    private static final String UPLOAD_MULTI_FILE_URL = "http://www.photoapp.example/Upload/UploadMultiFile";

    /**
     * The %s receives the keyword after URLEncoder.encode with UTF-8, so "tom hanks" is sent as
     * "tom+hanks".
     */
    private static final String SEARCH_URL = ROOT_URL + "SearchText?t=%s";
    private static final String SEARCH_SUGGESTION_URL = ROOT_URL + "SearchSuggestion";
    /**
     * Used by search in place of SEARCH_URL when the keyword is null or empty, so an empty search
     * lists popular results.
     */
    private static final String POPULAR_URL = ROOT_URL + "Popular";
    private static final String POPULAR_PEOPLE_URL = ROOT_URL + "GetPopularPeople";

    /**
     * Seeds the category table from the bundled "GetCategory" asset so categories exist before the
     * first network refresh. It always emits true, even when the asset is missing or unparsable,
     * so a startup chain built on it never stops here.
     */
    public static Observable<Boolean> initializeCategory(final Context context) {
        return Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                // Read category file
                String result = Utils.readFileFromAssets(context, "GetCategory");
                // An empty or missing asset skips parsing entirely and still falls through to
                // emitting true.
                if (!TextUtils.isEmpty(result))
                    try {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<CategoryModel>
                        // type at runtime, which Gson needs to build typed list elements.
                        Type type = new TypeToken<List<CategoryModel>>() {
                        }.getType();

                        List<CategoryModel> lstCategory = gson.fromJson(result, type);
                        // An empty JSON array inserts nothing; no existing rows are deleted here,
                        // unlike requestCategory.
                        if (lstCategory != null && lstCategory.size() > 0) {
                            CategoryDB.insert(context, lstCategory);
                        }
                    } catch (Exception e) {
                        // Parse or insert errors are only logged, so a broken asset leaves the
                        // table as it was.
                        AppLog.e(e.toString());
                    }

                return Observable.just(true);
            }
        });
    }

    /**
     * Seeds the frame table from the bundled "GetFrame" asset. It follows the same
     * always-emit-true rule as initializeCategory.
     */
    public static Observable<Boolean> initializeAllFrame(final Context context) {
        return Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                // Read frame file
                String result = Utils.readFileFromAssets(context, "GetFrame");
                if (!TextUtils.isEmpty(result))
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<FrameModel>>() {
                        }.getType();

                        List<FrameModel> lstFrame = gson.fromJson(result, type);
                        if (lstFrame != null && lstFrame.size() > 0) {
                            // Starts empty and is handed to FrameDB.insert, which may add
                            // category-to-frame link rows; the size check below reads what was
                            // added.
                            List<CategoryFrameModel> lstCategoryFrame = new ArrayList<>();
                            FrameDB.insert(context, lstFrame, lstCategoryFrame);
                            // Link rows are written only when the frame insert produced some, so
                            // frames without categories leave CategoryFrameDB untouched.
                            if (lstCategoryFrame.size() > 0) {
                                CategoryFrameDB.insert(context, lstCategoryFrame);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.e(e.toString());
                    }

                return Observable.just(true);
            }
        });
    }

    /**
     * Loads the remote config into AppData. It emits true only when a config was parsed and
     * stored, and completes empty otherwise, so callers chained on it see no item on failure.
     */
    public static Observable<Boolean> requestConfig(final Context context) {
        return Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                String result;
                // The bundled asset is read only when there is no network; if the network call
                // returns an empty string, the asset is not tried.
                if (Utils.isNetworkAvailable(context)) {
                    result = OKRequest.makeRequest(context, CONFIG_URL, OKRequest.Method.GET, null, null);
                } else {
                    result = Utils.readFileFromAssets(context, "config.json");
                }

                if (!TextUtils.isEmpty(result))
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ConfigObj>() {
                        }.getType();

                        ConfigObj configObj = gson.fromJson(result, type);
                        // Replaces the config held by the AppData singleton, which other parts of
                        // the app read after this emits.
                        AppData.getInstance().setConfigObj(configObj);
                        return Observable.just(true);
                    } catch (Exception e) {
                        AppLog.e(e.toString());
                    }
                // Reached on an empty reply or a parse error; completing without an item lets
                // subscribers tell failure from success.
                return Observable.empty();
            }
        });
    }

    /**
     * Refreshes categories from the server, replacing the database contents and notifying
     * listeners. It emits the fresh list only when it is non-empty; offline, error or empty-list
     * cases complete without an item.
     */
    public static Observable<List<CategoryModel>> requestCategory(final Context context) {
        return Observable.defer(new Callable<ObservableSource<? extends List<CategoryModel>>>() {
            @Override
            public ObservableSource<? extends List<CategoryModel>> call() throws Exception {
                if (Utils.isNetworkAvailable(context)) {
                    String url = String.format(Locale.US, CATEGORY_URL, 0);
                    String result = OKRequest.makeRequest(context, url, OKRequest.Method.GET, null, null);
                    if (!TextUtils.isEmpty(result))
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<CategoryModel>>() {
                            }.getType();

                            List<CategoryModel> lstCategory = gson.fromJson(result, type);
                            // An empty server list is treated like a failure, so a blank reply
                            // never wipes the existing categories.
                            if (lstCategory != null && lstCategory.size() > 0) {
                                // The old rows are deleted before the insert so the table mirrors
                                // the server list exactly instead of collecting duplicates or
                                // stale entries.
                                CategoryDB.deleteAll(context);
                                CategoryDB.insert(context, lstCategory);
                                // The event is posted after the database is updated, so a listener
                                // that reloads through getCategoryList(context, true) reads the
                                // new rows.
                                AppBus.getInstance().send(new RefreshCategoryEvent());
                                return Observable.just(lstCategory);
                            }

                        } catch (Exception e) {
                            AppLog.e(e.toString());
                        }
                }

                return Observable.empty();
            }
        });
    }

    /**
     * Refreshes every frame from the server, rebuilding both the frame table and the
     * category-frame link table, then posts RefreshFrameEvent. It follows the same emit-or-empty
     * rule as requestCategory.
     */
    public static Observable<List<FrameModel>> requestAllFrame(final Context context) {
        return Observable.defer(new Callable<ObservableSource<? extends List<FrameModel>>>() {
            @Override
            public ObservableSource<? extends List<FrameModel>> call() throws Exception {
                if (Utils.isNetworkAvailable(context)) {
                    String url = String.format(Locale.US, FRAME_URL, 0, false);
                    String result = OKRequest.makeRequest(context, url, OKRequest.Method.GET, null, null);
                    if (!TextUtils.isEmpty(result))
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<FrameModel>>() {
                            }.getType();

                            List<FrameModel> lstFrame = gson.fromJson(result, type);
                            if (lstFrame != null && lstFrame.size() > 0) {
                                // Frames are cleared only after a non-empty list was parsed, so a
                                // failed refresh keeps the old frames.
                                FrameDB.deleteAll(context);
                                List<CategoryFrameModel> lstCategoryFrame = new ArrayList<>();
                                FrameDB.insert(context, lstFrame, lstCategoryFrame);
                                if (lstCategoryFrame.size() > 0) {
                                    // Old link rows are kept when the new frames produced no
                                    // links; they are cleared only when there are replacements.
                                    CategoryFrameDB.deleteAll(context);
                                    CategoryFrameDB.insert(context, lstCategoryFrame);
                                }
                                AppBus.getInstance().send(new RefreshFrameEvent());
                                return Observable.just(lstFrame);
                            }

                        } catch (Exception e) {
                            AppLog.e(e.toString());
                        }
                }

                return Observable.empty();
            }
        });
    }

    /**
     * Returns categories from the AppData memory cache when it is already loaded; otherwise, or
     * when forceLoad is true, it reads the database and refills the cache. With forceLoad false, a
     * list loaded once is served from memory until a forced reload.
     */
    public static Observable<List<CategoryModel>> getCategoryList(final Context context, final boolean forceLoad) {
        return Observable.defer(new Callable<ObservableSource<? extends List<CategoryModel>>>() {
            @Override
            public ObservableSource<? extends List<CategoryModel>> call() throws Exception {
                if (AppData.getInstance().isCategoryListLoaded() && !forceLoad) {
                    return Observable.just(AppData.getInstance().getCategoryList());
                } else {
                    // Whatever the database holds is cached and emitted, even an empty list, so
                    // this never completes empty unlike the request methods.
                    List<CategoryModel> lstCate = CategoryDB.getAll(context);
                    AppData.getInstance().saveCategoryList(lstCate);
                    return Observable.just(lstCate);
                }
            }
        });
    }

    /**
     * The frame counterpart of getCategoryList, cached per category id. A cached category skips
     * the database read unless forceLoad is true.
     */
    public static Observable<List<FrameModel>> getFrameList(final Context context, final int categoryId, final boolean forceLoad) {
        return Observable.defer(new Callable<ObservableSource<? extends List<FrameModel>>>() {
            @Override
            public ObservableSource<? extends List<FrameModel>> call() throws Exception {
                if (AppData.getInstance().isFrameListLoaded(categoryId) && !forceLoad) {
                    AppLog.d("GetFrame", "Frames have been loaded CategoryId: " + categoryId);
                    // The cached path goes through AppData.getFrameList with a context, while the
                    // miss path reads FrameDB.get directly and then stores the result for the next
                    // call.
                    List<FrameModel> lstFrame = AppData.getInstance().getFrameList(context, categoryId);
                    return Observable.just(lstFrame);
                } else {
                    List<FrameModel> lstFrame = FrameDB.get(context, categoryId);
                    // Stores the list under this categoryId so the next non-forced call for the
                    // same id takes the cached path.
                    AppData.getInstance().saveFrameList(categoryId, lstFrame);
                    return Observable.just(lstFrame);
                }
            }
        });
    }

    /**
     * Sends the face source image and an existing destination image file to the multi-file upload
     * endpoint. The source Mat is first written to disk because the upload takes files. It emits
     * the parsed PhotoUploadModel, or completes empty when offline or on a failed parse.
     */
    public static Observable<PhotoUploadModel> uploadMultiPhoto(final Context context, final int frameId, final String language, final Mat modelMat,
                                                                final String desPath) {
        return Observable.defer(new Callable<ObservableSource<? extends PhotoUploadModel>>() {
            @Override
            public ObservableSource<? extends PhotoUploadModel> call() throws Exception {
                if (Utils.isNetworkAvailable(context)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("frameid", String.valueOf(frameId));
                    // String.valueOf turns a null language into the text "null", so the field is
                    // always present in the form.
                    params.put("language", String.valueOf(language));

                    HashMap<String, File> paramFiles = new HashMap<>();

                    // The Mat is written into the FolderManager folder under the fixed MODEL_FILE
                    // name, and that file becomes the "source" part.
                    File modelFile = FolderManager.saveToFile(modelMat, FolderManager.getInstance().getFolderDir(), FolderManager.MODEL_FILE);
                    paramFiles.put("source", modelFile);
                    // Only a File handle is made from desPath; the path is not checked for
                    // existence here.
                    paramFiles.put("destination", new File(desPath));

                    // Gets only a String back; no timeout or retry is applied in this method
                    // beyond what OKRequest does.
                    String result = OKRequest.uploadFile(UPLOAD_MULTI_FILE_URL, params, paramFiles);
                    if (!TextUtils.isEmpty(result))
                        try {
                            Gson gson = new Gson();
                            PhotoUploadModel photo = gson.fromJson(result, PhotoUploadModel.class);
                            if (photo != null) {
                                return Observable.just(photo);
                            }

                        } catch (Exception e) {
                            AppLog.e(e.toString());
                        }
                }

                return Observable.empty();
            }
        });
    }

    /**
     * Same upload as the overload above, but both images come in as Mats and are each written to a
     * fixed-name file in the FolderManager folder before being sent as the "source" and
     * "destination" parts.
     */
    public static Observable<PhotoUploadModel> uploadMultiPhoto(final Context context, final int frameId, final String language, final Mat modelMat,
                                                                final Mat swappedMat) {
        return Observable.defer(new Callable<ObservableSource<? extends PhotoUploadModel>>() {
            @Override
            public ObservableSource<? extends PhotoUploadModel> call() throws Exception {
                if (Utils.isNetworkAvailable(context)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("frameid", String.valueOf(frameId));
                    params.put("language", String.valueOf(language));

                    File modelFile = FolderManager.saveToFile(modelMat, FolderManager.getInstance().getFolderDir(), FolderManager.MODEL_FILE);
                    // The swapped image is saved under SWAPPED_FILE, separate from MODEL_FILE, so
                    // the two parts never share one file.
                    File swappedFile = FolderManager.saveToFile(swappedMat, FolderManager.getInstance().getFolderDir(), FolderManager.SWAPPED_FILE);

                    HashMap<String, File> paramFiles = new HashMap<>();
                    paramFiles.put("source", modelFile);
                    paramFiles.put("destination", swappedFile);

                    String result = OKRequest.uploadFile(UPLOAD_MULTI_FILE_URL, params, paramFiles);
                    if (!TextUtils.isEmpty(result))
                        try {
                            Gson gson = new Gson();
                            PhotoUploadModel photo = gson.fromJson(result, PhotoUploadModel.class);
                            if (photo != null) {
                                return Observable.just(photo);
                            }

                        } catch (Exception e) {
                            AppLog.e(e.toString());
                        }
                }

                return Observable.empty();
            }
        });
    }

    /**
     * Uploads one saved image as the "image" part to UPLOAD_FILE_URL with no extra form fields. It
     * emits the server's PhotoUploadModel or completes empty.
     */
    public static Observable<PhotoUploadModel> uploadPhoto(final Context context, final String savedPath) {
        return Observable.defer(new Callable<ObservableSource<? extends PhotoUploadModel>>() {
            @Override
            public ObservableSource<? extends PhotoUploadModel> call() throws Exception {
                if (Utils.isNetworkAvailable(context)) {

                    HashMap<String, File> paramFiles = new HashMap<>();
                    paramFiles.put("image", new File(savedPath));

                    // An empty map is passed instead of null, which gives uploadFile an empty set
                    // of text fields.
                    String result = OKRequest.uploadFile(UPLOAD_FILE_URL, new HashMap<>(), paramFiles);
                    if (!TextUtils.isEmpty(result))
                        try {
                            Gson gson = new Gson();
                            PhotoUploadModel photo = gson.fromJson(result, PhotoUploadModel.class);
                            if (photo != null) {
                                return Observable.just(photo);
                            }

                        } catch (Exception e) {
                            AppLog.e(e.toString());
                        }
                }

                return Observable.empty();
            }
        });
    }

    /**
     * Posts to the fanpage endpoint for the given id with no body or headers and emits the parsed
     * EventModel. It completes empty when offline or when the reply cannot be parsed.
     */
    public static Observable<EventModel> joinEvent(final Context context, final String id) {
        return Observable.defer(new Callable<ObservableSource<? extends EventModel>>() {
            @Override
            public ObservableSource<? extends EventModel> call() throws Exception {
                if (Utils.isNetworkAvailable(context)) {

                    String url = String.format(UPLOAD_FANPAGE, id);
                    String result = OKRequest.makeRequest(context, url, OKRequest.Method.POST, null, null);
                    if (!TextUtils.isEmpty(result))
                        try {
                            Gson gson = new Gson();
                            EventModel event = gson.fromJson(result, EventModel.class);
                            if (event != null) {
                                return Observable.just(event);
                            }

                        } catch (Exception e) {
                            AppLog.e(e.toString());
                        }
                }

                return Observable.empty();
            }
        });
    }

    /**
     * Searches by keyword, or lists popular results when the keyword is empty. This method does
     * not check the network first and, unlike the fetchers above, returns null instead of
     * Observable.empty() when nothing is parsed.
     */
    public static Observable<List<SearchResultModel>> search(final Context context, final String keyword) {
        return Observable.defer(new Callable<ObservableSource<? extends List<SearchResultModel>>>() {
            @Override
            public ObservableSource<? extends List<SearchResultModel>> call() throws Exception {
                String url = POPULAR_URL;
                if (!TextUtils.isEmpty(keyword)) {
                    url = String.format(SEARCH_URL, URLEncoder.encode(keyword, "UTF-8"));
                }
                // A parsed empty array is still emitted, as an empty list, because only a null
                // parse result is rejected below.
                String result = OKRequest.makeRequest(context, url, OKRequest.Method.GET, null, null);
                if (!TextUtils.isEmpty(result))
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<SearchResultModel>>() {
                        }.getType();
                        List<SearchResultModel> resultObj = gson.fromJson(result, type);
                        if (resultObj != null) {
                            return Observable.just(resultObj);
                        }
                    } catch (Exception e) {
                        AppLog.e(e.toString());
                    }

                return null;
            }
        });
    }

    /**
     * Fetches the suggestion list with a single GET and no network check. On failure it returns
     * null, just as search does.
     */
    public static Observable<List<SearchSuggestionModel>> searchSuggestion(final Context context) {
        return Observable.defer(new Callable<ObservableSource<? extends List<SearchSuggestionModel>>>() {
            @Override
            public ObservableSource<? extends List<SearchSuggestionModel>> call() throws Exception {
                String result = OKRequest.makeRequest(context, SEARCH_SUGGESTION_URL, OKRequest.Method.GET, null, null);
                if (!TextUtils.isEmpty(result))
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<SearchSuggestionModel>>() {
                        }.getType();
                        List<SearchSuggestionModel> resultObj = gson.fromJson(result, type);
                        if (resultObj != null) {
                            return Observable.just(resultObj);
                        }
                    } catch (Exception e) {
                        AppLog.e(e.toString());
                    }

                return null;
            }
        });
    }

    /**
     * Fetches one page of the feed. The page value goes straight into the URL, and failure or no
     * network returns null instead of an empty source.
     */
    public static Observable<List<TimelineModel>> requestTimeline(final Context context, final int page) {
        return Observable.defer(new Callable<ObservableSource<? extends List<TimelineModel>>>() {
            @Override
            public ObservableSource<? extends List<TimelineModel>> call() throws Exception {
                if (Utils.isNetworkAvailable(context)) {
                    String url = String.format(TIMELINE_URL, page);
                    String result = OKRequest.makeRequest(context, url, OKRequest.Method.GET, null, null);
                    if (!TextUtils.isEmpty(result))
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<TimelineModel>>() {
                            }.getType();

                            List<TimelineModel> resultObj = gson.fromJson(result, type);
                            if (resultObj != null) {
                                return Observable.just(resultObj);
                            }
                        } catch (Exception e) {
                            AppLog.e(e.toString());
                        }
                }
                return null;
            }
        });
    }

    /**
     * Returns the recommended people list, served from AppData when already loaded and forceLoad
     * is false. Otherwise it fetches from the server and caches the result. If the fetch fails or
     * there is no network, it emits whatever AppData currently holds.
     */
    public static Observable<List<RecommendedPeopleModel>> requestRecommendedPeople(final Context context, final boolean forceLoad) {
        return Observable.defer(new Callable<ObservableSource<? extends List<RecommendedPeopleModel>>>() {
            @Override
            public ObservableSource<? extends List<RecommendedPeopleModel>> call() throws Exception {
                if (AppData.getInstance().isRecommendedPeopleLoaded() && !forceLoad) {
                    List<RecommendedPeopleModel> lstPeople = AppData.getInstance().getRecommendedPeopleList();
                    return Observable.just(lstPeople);
                } else {
                    if (Utils.isNetworkAvailable(context)) {
                        String result = OKRequest.makeRequest(context, POPULAR_PEOPLE_URL, OKRequest.Method.GET, null, null);
                        if (!TextUtils.isEmpty(result))
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<RecommendedPeopleModel>>() {
                                }.getType();

                                List<RecommendedPeopleModel> resultObj = gson.fromJson(result, type);
                                // A parsed empty list is still cached and marks the data as loaded
                                // for later non-forced calls.
                                if (resultObj != null) {
                                    AppData.getInstance().saveRecommendedPeopleList(resultObj);
                                    return Observable.just(resultObj);
                                }
                            } catch (Exception e) {
                                AppLog.e(e.toString());
                            }
                    }

                    // This fallback emits the previous cached list even when it was never loaded,
                    // so callers always get an item on this branch.
                    List<RecommendedPeopleModel> lstPeople = AppData.getInstance().getRecommendedPeopleList();
                    return Observable.just(lstPeople);
                }
            }
        });
    }
}
