/*
 * Modal dialog that shows the image in AppDataEx.selectedModelMat and overlays one animated,
 * clickable ProgressLayout on each rectangle in AppDataEx.selectedFaceRects. Tapping an overlay
 * reports that rectangle's index to the listener. If either shared value is null, the dialog
 * dismisses itself at once. Overlays are built once the frame has a nonzero measured size, by
 * scaling image-pixel rectangles into frame coordinates. Every dismissal, including one after a
 * selection, calls listener.onDismiss.
 */
package selfie.celeb.epic.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.R;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.BaseImageView;
import selfie.celeb.epic.widget.ProgressLayout;

public class SelectFaceDialog extends AppCompatDialogFragment {
    private FrameLayout frame;
    private BaseImageView image;
    private SelectFaceDialogListener listener;

    private List<Rect> rects;
    private Mat model;

    private List<ProgressLayout> faceViews;

    public static SelectFaceDialog newInstance(SelectFaceDialogListener listener) {
        SelectFaceDialog dialog = new SelectFaceDialog();
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(SelectFaceDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touches outside the dialog do not cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.layout_select_face, container, false);
        frame = v.findViewById(R.id.image_frame);
        image = v.findViewById(R.id.image);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        faceViews = new ArrayList<>();
        model = AppDataEx.selectedModelMat;
        rects = AppDataEx.selectedFaceRects;

        if (model != null && rects != null) {
            image.setImageBitmap(Utils.convertMatToBitmap(model));
            // Waits for layout because showAllFaceViews divides by the frame's width and height,
            // which are zero before measurement.
            frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = frame.getMeasuredWidth();
                    int height = frame.getMeasuredHeight();
                    if (width > 0 && height > 0) {
                        // The listener is removed so overlays are built once. addView triggers
                        // later layout passes that would otherwise rebuild them.
                        frame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showAllFaceViews(model.cols(), model.rows());
                    }
                }
            });
        } else {
            dismiss();
        }
    }

    private void clearAllFaceViews() {
        for (ProgressLayout pl : faceViews) {
            frame.removeView(pl);
        }

        faceViews.clear();
    }

    private void showAllFaceViews(int imageW, int imageH) {
        // Clearing first prevents stacked duplicates if this runs again.
        clearAllFaceViews();

        // The image is assumed to be fitted and centred in the frame. The scale comes from the
        // limiting side, and the spare space on the other side is split as a margin. Example: a
        // 1000x1000 frame and a 2000x1000 image give frameRatio 1 < imageRatio 2, so ratio = 0.5
        // and marginTop = (1000 - 500) / 2 = 250. Rect (400,200,800,600) then maps to
        // (200,350,400,550).
        float frameRatio = (float) frame.getWidth() / (float) frame.getHeight();
        float imageRatio = (float) imageW / (float) imageH;
        float ratio;
        int marginLeft = 0;
        int marginTop = 0;
        if (frameRatio > imageRatio) {
            ratio = (float) frame.getHeight() / imageH;
            marginLeft = (int) ((frame.getWidth() - ratio * imageW) / 2);
        } else {
            ratio = (float) frame.getWidth() / imageW;
            marginTop = (int) ((frame.getHeight() - ratio * imageH) / 2);
        }

        for (int i = 0; i < rects.size(); i++) {
            // Captured as final for the click listener. The index reported is the rectangle's
            // position in rects.
            final int pos = i;
            Rect rect = rects.get(pos);
            rect = new Rect((int) (ratio * rect.left) + marginLeft, (int) (ratio * rect.top) + marginTop,
                    (int) (ratio * rect.right) + marginLeft, (int) (ratio * rect.bottom) + marginTop);

            final ProgressLayout faceView = new ProgressLayout(getContext());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.setMargins(rect.left, rect.top, 0, 0);

            frame.addView(faceView, params);
            faceViews.add(faceView);

            // Posting defers the animation until the view is attached.
            faceView.post(new Runnable() {
                @Override
                public void run() {
                    faceView.smoothShowViewInfinite();
                }
            });

            faceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelected(pos);
                    }

                    // Dismissing after onSelected means the listener sees onSelected before
                    // onDismiss.
                    SelectFaceDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface SelectFaceDialogListener {
        void onSelected(int position);
        void onDismiss();
    }
}
