/*
 * Bottom-sheet editor for seven float parameters and a horizontal-flip flag, where each float
 * counts as unchanged at 1. The host calls setParams to seed both the current values and an old
 * copy. Seek bars and the checkbox report edits live through OnApplyListener.onChange. Apply
 * reports the current values, while cancel or the back key reports the old copy, and onDismiss
 * follows the dismissal. Three tabs show groups of seek bars inside a frame whose height is
 * animated per tab, and a tab button is marked activated while any of its values is not 1.
 */
package selfie.celeb.epic.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wang.avi.AVLoadingIndicatorView;

import selfie.celeb.epic.R;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.RobotoTextView;
import selfie.celeb.epic.widget.StartPointSeekBar;

public class CustomizeBottomDialog extends BottomSheetDialogFragment implements View.OnClickListener, StartPointSeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    private AVLoadingIndicatorView effectLoading;

    /**
     * onChange gets every edit live; onApply carries the current set and onCancel the old one, and
     * onDismiss is called after either.
     */
    public interface OnApplyListener {
        void onChange(float saturation, float light, float faceScale, float faceArea, float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal);
        void onApply(float saturation, float light, float faceScale, float faceArea, float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal);
        void onCancel(float saturation, float light, float faceScale, float faceArea, float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal);
        void onDismiss();
    }

    private OnApplyListener listener = null;

    /**
     * Current edited values; each seek bar shows its value minus 1, so 1 sits at progress 0.
     */
    @FloatRange
    private float saturation;
    @FloatRange
    private float light;
    @FloatRange
    private float faceScale;
    @FloatRange
    private float faceArea;
    @FloatRange
    private float jawWidth;
    @FloatRange
    private float jawAngle;
    @FloatRange
    private float chinLen;
    private boolean flipHorizontal;

    // old value used for cancel without save
    @FloatRange
    private float oldSaturation;
    @FloatRange
    private float oldLight;
    @FloatRange
    private float oldFaceScale;
    @FloatRange
    private float oldFaceArea;
    @FloatRange
    private float oldJawWidth;
    @FloatRange
    private float oldJawAngle;
    @FloatRange
    private float oldChinLen;
    private boolean oldFlipHorizontal;

    private RobotoTextView skinColorBtn;
    private RobotoTextView faceSizeBtn;
    private RobotoTextView jawBtn;
    private View cancelBtn;
    private View applyBtn;

    private FrameLayout seekFrame;

    private LinearLayout skinColorFrame;
    private LinearLayout faceSizeFrame;
    private LinearLayout jawFrame;

    /**
     * Index 0 shows the saturation and light group, 1 the face scale and area group, and 2 the jaw
     * and chin group; onClick changes it.
     */
    private int tabPos = 1; // default select face size tab

    private StartPointSeekBar seekSaturation;
    private StartPointSeekBar seekLight;
    private StartPointSeekBar seekFaceScale;
    private StartPointSeekBar seekFaceArea;
    private StartPointSeekBar seekJawWidth;
    private StartPointSeekBar seekJawAngle;
    private StartPointSeekBar seekChinLen;

    private CheckBox checkFlipHorizontal;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because setStyle only affects dialogs created after it.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, getTheme());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated without a parent because setContentView on the dialog supplies the container.
        final View view = View.inflate(getContext(), R.layout.layout_customize, null);
        dialog.setContentView(view);

        effectLoading = view.findViewById(R.id.image_effect_loading);

        skinColorBtn = view.findViewById(R.id.btn_skin_color);
        skinColorBtn.setOnClickListener(this);

        faceSizeBtn = view.findViewById(R.id.btn_face_size);
        faceSizeBtn.setOnClickListener(this);

        jawBtn = view.findViewById(R.id.btn_jaw);
        jawBtn.setOnClickListener(this);

        cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        applyBtn = view.findViewById(R.id.btn_apply);
        applyBtn.setOnClickListener(this);

        seekFrame = view.findViewById(R.id.seek_frame);
        skinColorFrame = view.findViewById(R.id.skin_color_seek_frame);
        faceSizeFrame = view.findViewById(R.id.face_size_seek_frame);
        jawFrame = view.findViewById(R.id.jaw_seek_frame);

        seekSaturation = view.findViewById(R.id.seek_saturation);
        seekLight = view.findViewById(R.id.seek_light);
        seekFaceScale = view.findViewById(R.id.seek_face_scale);
        seekFaceArea = view.findViewById(R.id.seek_face_area);
        seekJawWidth = view.findViewById(R.id.seek_jaw_width);
        seekJawAngle = view.findViewById(R.id.seek_jaw_angle);
        seekChinLen = view.findViewById(R.id.seek_chin_len);

        seekSaturation.setOnSeekBarChangeListener(this);
        seekLight.setOnSeekBarChangeListener(this);
        seekFaceScale.setOnSeekBarChangeListener(this);
        seekFaceArea.setOnSeekBarChangeListener(this);
        seekJawWidth.setOnSeekBarChangeListener(this);
        seekJawAngle.setOnSeekBarChangeListener(this);
        seekChinLen.setOnSeekBarChangeListener(this);

        checkFlipHorizontal = view.findViewById(R.id.flip_horizontal);
        checkFlipHorizontal.setOnCheckedChangeListener(this);

        // Pushes values from an earlier setParams into the new views, since that call skipped
        // views not yet found; the first tab layout uses a zero-length animation.
        updateSeekBarProgress();
        updateSeekBarUI(tabPos, false);
        updateTabActivated();

        // Disables the framework's own back and outside-touch cancel, so the key listener set in
        // onResume handles back and reports the old values.
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back mirrors the cancel button: onCancel with the old values, then dismiss; returning
        // true consumes the key, and other keys fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onCancel(oldSaturation, oldLight, oldFaceScale, oldFaceArea, oldJawWidth, oldJawAngle, oldChinLen, oldFlipHorizontal);
                    }
                    CustomizeBottomDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void setApplyListener(OnApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Unpacks a FrameModel into the eight-argument overload.
     */
    public void setParams(FrameModel params) {
        setParams(params.getSaturation(),
                params.getLight(),
                params.getFaceScale(),
                params.getFaceArea(),
                params.getJawWidth(),
                params.getJawAngle(),
                params.getChinLen(),
                params.isFlipHorizontal());
    }

    /**
     * Sets both the working values and the old snapshot that cancel restores, so each call moves
     * the restore point. It may run before setupDialog, because the helpers skip null views.
     */
    public void setParams(
            @FloatRange final float saturation,
            @FloatRange final float light,
            @FloatRange final float faceScale,
            @FloatRange final float faceArea,
            @FloatRange final float jawWidth,
            @FloatRange final float jawAngle,
            @FloatRange final float chinLen,
            final boolean flipHorizontal
    ) {
        this.saturation = saturation;
        this.oldSaturation = saturation;
        this.light = light;
        this.oldLight = light;
        this.faceScale = faceScale;
        this.oldFaceScale = faceScale;
        this.faceArea = faceArea;
        this.oldFaceArea = faceArea;
        this.jawWidth = jawWidth;
        this.oldJawWidth = jawWidth;
        this.jawAngle = jawAngle;
        this.oldJawAngle = jawAngle;
        this.chinLen = chinLen;
        this.oldChinLen = chinLen;
        this.flipHorizontal = flipHorizontal;
        this.oldFlipHorizontal = flipHorizontal;

        // Any checkbox callback this triggers sees isChecked equal to flipHorizontal, so
        // onCheckedChanged sends no onChange.
        updateCheckFlip();
        updateSeekBarProgress();
        updateTabActivated();
    }

    private void updateCheckFlip() {
        if (checkFlipHorizontal != null) {
            checkFlipHorizontal.setChecked(flipHorizontal);
        }
    }

    /**
     * Maps stored values to seek positions by subtracting 1, e.g. faceScale 1.3 becomes progress
     * 0.3; onOnSeekBarValueChange adds the 1 back.
     */
    public void updateSeekBarProgress() {
        if (seekSaturation != null) {
            seekSaturation.setProgress(saturation - 1);
        }
        if (seekLight != null) {
            seekLight.setProgress(light - 1);
        }
        if (seekFaceScale != null) {
            seekFaceScale.setProgress(faceScale - 1);
        }
        if (seekFaceArea != null) {
            seekFaceArea.setProgress(faceArea - 1);
        }
        if (seekJawWidth != null) {
            seekJawWidth.setProgress(jawWidth - 1);
        }
        if (seekJawAngle != null) {
            seekJawAngle.setProgress(jawAngle - 1);
        }
        if (seekChinLen != null) {
            seekChinLen.setProgress(chinLen - 1);
        }
    }

    /**
     * Shows only the given tab's frame, marks its button selected, then resizes seekFrame to that
     * tab's height.
     */
    public void updateSeekBarUI(int tab, boolean withAnimation) {
        if (skinColorFrame != null) {
            skinColorFrame.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        }
        if (faceSizeFrame != null) {
            faceSizeFrame.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        }
        if (jawFrame != null) {
            jawFrame.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        }

        if (skinColorBtn != null) {
            skinColorBtn.setSelected(tab == 0);
        }
        if (faceSizeBtn != null) {
            faceSizeBtn.setSelected(tab == 1);
        }
        if (jawBtn != null) {
            jawBtn.setSelected(tab == 2);
        }

        if (seekFrame != null) {
            // Height for each content view
            float heightDp = tab != 2 ? 90 : 130;
            int height = Utils.dpToPixel(getContext(), heightDp);
            // Starts from the measured height, which is 0 before the first layout; when
            // withAnimation is false the duration is 0, so the frame jumps to the target.
            ValueAnimator showAnimator = ValueAnimator.ofInt(seekFrame.getMeasuredHeight(), height);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    // Rewriting the height on every frame triggers a new layout, so the sheet
                    // resizes along with the animation.
                    ViewGroup.LayoutParams layoutParams = seekFrame.getLayoutParams();
                    layoutParams.height = val;
                    seekFrame.setLayoutParams(layoutParams);
                }
            });
            showAnimator.setDuration(withAnimation ? 300 : 0);
            showAnimator.start();
        }
    }

    /**
     * A button is activated when any of its values differs from 1, e.g. light 1.2 with saturation
     * 1 activates skinColorBtn.
     */
    private void updateTabActivated() {
        if (skinColorBtn != null) {
            skinColorBtn.setActivated(saturation != 1 || light != 1);
        }
        if (faceSizeBtn != null) {
            faceSizeBtn.setActivated(faceScale != 1 || faceArea != 1);
        }
        if (jawBtn != null) {
            jawBtn.setActivated(jawWidth != 1 || jawAngle != 1 || chinLen != 1);
        }
    }


    @Override
    public void onClick(View v) {
        // Tab buttons only switch the visible group with animation; cancel and apply notify the
        // listener before dismissing, after which onDismiss also reaches the listener.
        switch (v.getId()) {
            case R.id.btn_skin_color:
                tabPos = 0;
                updateSeekBarUI(tabPos, true);
                break;
            case R.id.btn_face_size:
                tabPos = 1;
                updateSeekBarUI(tabPos, true);
                break;
            case R.id.btn_jaw:
                tabPos = 2;
                updateSeekBarUI(tabPos, true);
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel(oldSaturation, oldLight, oldFaceScale, oldFaceArea, oldJawWidth, oldJawAngle, oldChinLen, oldFlipHorizontal);
                }
                dismiss();
                break;
            case R.id.btn_apply:
                if (listener != null) {
                    listener.onApply(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onOnSeekBarValueChange(StartPointSeekBar seekBar, double value) {
        // Rounds to one decimal before adding the offset: 0.37 becomes 0.4 and then 1.4, and -0.26
        // becomes -0.3 and then 0.7. Drags that stay within the same tenth as the stored value
        // compare equal and send no onChange.
        value = Math.round(value * 10) / 10d; // for roundoff
        float val = (float) value + 1;

        // Only the moving bar's field changes, but onChange carries all eight values.
        switch (seekBar.getId()) {
            case R.id.seek_saturation:
                if (val != saturation) {
                    saturation = val;
                    if (listener != null) {
                        listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                    }
                }
                break;
            case R.id.seek_light:
                if (val != light) {
                    light = val;
                    if (listener != null) {
                        listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                    }
                }
                break;
            case R.id.seek_face_scale:
                if (val != faceScale) {
                    faceScale = val;
                    if (listener != null) {
                        listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                    }
                }
                break;
            case R.id.seek_face_area:
                if (val != faceArea) {
                    faceArea = val;
                    if (listener != null) {
                        listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                    }
                }
                break;
            case R.id.seek_jaw_width:
                if (val != jawWidth) {
                    jawWidth = val;
                    if (listener != null) {
                        listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                    }
                }
                break;
            case R.id.seek_jaw_angle:
                if (val != jawAngle) {
                    jawAngle = val;
                    if (listener != null) {
                        listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                    }
                }
                break;
            case R.id.seek_chin_len:
                if (val != chinLen) {
                    chinLen = val;
                    if (listener != null) {
                        listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
                    }
                }
                break;
        }

        // Runs even when nothing changed, keeping the tab highlights in step with the values.
        updateTabActivated();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // XOR passes only when the new state differs from the stored flag, so reseeding the
        // checkbox from setParams sends no onChange.
        if ((flipHorizontal ^ isChecked)) {
            this.flipHorizontal = isChecked;
            if (listener != null) {
                listener.onChange(saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, flipHorizontal);
            }
        }
    }

    /**
     * Both loading helpers do nothing until setupDialog has found the indicator.
     */
    public void showEffectLoading() {
        if (effectLoading != null) {
            Utils.animateVisible(effectLoading);
        }
    }

    public void hideEffectLoading() {
        if (effectLoading != null) {
            Utils.animateGone(effectLoading);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached for apply, cancel, back and any other dismissal; for apply and cancel it comes
        // after onApply or onCancel.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void show(FragmentManager fragmentManager) {
        this.show(fragmentManager, "Dialog");
    }
}
