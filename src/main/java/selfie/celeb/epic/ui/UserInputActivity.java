package selfie.celeb.epic.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.opencv.core.Mat;

import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.GalleryAdapter;
import selfie.celeb.epic.adapter.RecommendedPeopleAdapter;
import selfie.celeb.epic.model.MediaSelection;
import selfie.celeb.epic.model.RecommendedPeopleModel;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.ui.dialog.DownloadAndResizeDialog;
import selfie.celeb.epic.ui.dialog.OnDownloadAndResizeDialogAction;
import selfie.celeb.epic.utils.MediaLoader;

/**
 * Picks a face photo for the camera (request 3): a picture of the phone's gallery or of the
 * popular people strip. Its faces are found, and the picture and face rects go back through the
 * AppDataEx input fields; the camera tells the user when there is no face.
 */
public class UserInputActivity extends BaseActivity {
    private static final int GALLERY_LIMIT = 100;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_input);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView peopleList = findViewById(R.id.list_people);
        peopleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final RecommendedPeopleAdapter peopleAdapter = new RecommendedPeopleAdapter(this, null,
                new RecommendedPeopleAdapter.OnListItemClickListener() {
                    @Override
                    public void onItemClick(RecommendedPeopleAdapter.RecommendedHolder parent, RecommendedPeopleModel item, int position) {
                        detectFaces(false, getString(R.string.popular_people), item.getThumbnail());
                    }
                });
        peopleList.setAdapter(peopleAdapter);

        RecyclerView grid = findViewById(R.id.grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        final GalleryAdapter galleryAdapter = new GalleryAdapter(this, null, new GalleryAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(GalleryAdapter.GalleryHolder parent, MediaSelection data, int position) {
                detectFaces(true, data.getDisplayName(), data.getPath());
            }
        });
        grid.setAdapter(galleryAdapter);

        disposables.add(TaskObservable.requestRecommendedPeople(this, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecommendedPeopleModel>>() {
                    @Override
                    public void accept(List<RecommendedPeopleModel> people) {
                        peopleAdapter.swapData(people);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }));
        disposables.add(Observable.fromCallable(new Callable<List<MediaSelection>>() {
            @Override
            public List<MediaSelection> call() {
                return MediaLoader.getOnlyImageMediaItemsLimit(getContentResolver(), GALLERY_LIMIT);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MediaSelection>>() {
                    @Override
                    public void accept(List<MediaSelection> media) {
                        galleryAdapter.swapData(media);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }));
    }

    /**
     * The picture is copied or downloaded, resized and searched for faces, widest first.
     */
    private void detectFaces(boolean local, String name, String path) {
        DownloadAndResizeDialog.newInstance(local, name, path, path, new OnDownloadAndResizeDialogAction() {
            @Override
            public void onSuccess(int fileId, String name, String filePath, Mat mat, List<Rect> faceRects) {
                AppDataEx.inputId = fileId;
                AppDataEx.inputName = name;
                AppDataEx.inputFilePath = filePath;
                returnInput(mat, faceRects);
            }

            @Override
            public void onEmptyFace() {
                returnInput(null, new ArrayList<Rect>());
            }

            @Override
            public void onLoadFail(String err) {
                Toast.makeText(UserInputActivity.this, err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        }).show(getSupportFragmentManager(), "download-resize");
    }

    private void returnInput(Mat mat, List<Rect> faceRects) {
        AppDataEx.inputModelMat = mat;
        AppDataEx.inputFaceRects = faceRects;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
