/*
 * Base image view that changes its scale type and corner rounding through its drawee hierarchy;
 * each setter takes effect at once.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

/**
 * Picture of a list or of the timeline detail. Like any drawee it crops the picture to fill the
 * view, unless setDrop(false) asks for the whole picture, fitted to the centre.
 */
public class TimelineImageView extends BaseImageView {
    public TimelineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrop(boolean drop) {
        // The hierarchy belongs to the view, so the chosen scale type also applies to pictures
        // loaded later.
        getHierarchy().setActualImageScaleType(drop ? ScalingUtils.ScaleType.CENTER_CROP : ScalingUtils.ScaleType.FIT_CENTER);
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        getHierarchy().setRoundingParams(roundingParams);
    }
}
