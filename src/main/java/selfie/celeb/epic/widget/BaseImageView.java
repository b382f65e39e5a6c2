/*
 * Loads a picture from a network URL through setImageURI, or from a phone file through one private
 * method. All three public local-path overloads reach that method, passing a size of 0 for no
 * resize and a null listener when they have none. Each local load evicts the file's cached picture
 * and then builds a new controller, which is handed the current one to reuse.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Fresco image view that loads a picture from a URL or from a file on the phone.
 */
public class BaseImageView extends SimpleDraweeView {
    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null URL shows no picture.
     */
    public void setImageUrl(String url) {
        setImageURI(url);
    }

    public void setImageLocalPath(String path) {
        setImageLocalPath(path, 0, null);
    }

    /**
     * The file decoded down to about size x size pixels.
     */
    public void setImageLocalPath(String path, int size) {
        setImageLocalPath(path, size, null);
    }

    /**
     * The listener is told when the picture is shown.
     */
    public void setImageLocalPath(String path, ControllerListener<ImageInfo> listener) {
        setImageLocalPath(path, 0, listener);
    }

    private void setImageLocalPath(String path, int size, ControllerListener<ImageInfo> listener) {
        // The file URI is both the cache key evicted below and the request's source, so the two
        // always refer to the same entry.
        Uri uri = Uri.fromFile(new File(path));
        // A file on the phone can be rewritten under the same name (a resized manual frame), so
        // its cached picture is dropped first.
        Fresco.getImagePipeline().evictFromCache(uri);
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // A size of 0 or less, as the shorter overloads pass, decodes the file at full size; 300
        // asks for a decode bounded by 300 x 300.
        if (size > 0) {
            request.setResizeOptions(new ResizeOptions(size, size));
        }
        // A null listener from the shorter overloads leaves the controller without one.
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(request.build())
                .setControllerListener(listener)
                .build());
    }
}
