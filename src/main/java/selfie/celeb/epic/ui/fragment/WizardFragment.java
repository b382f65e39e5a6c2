/*
 * Shows one page of a guide: an image over a colored background, both picked by resource id when
 * the fragment is built. newInstance packs the two ids into the arguments Bundle, onCreate copies
 * them into fields, and onCreateView inflates the layout and applies whichever ids are nonzero.
 */
package selfie.celeb.epic.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import selfie.celeb.epic.R;

public class WizardFragment extends BaseFragment {

    private TextView textview;
    private FrameLayout layout;
    private ImageView guideImage;

    private int wizard_image_id;
    private int wizard_color_bg_id;


    /**
     * Create the fragment through this factory, because onCreate reads getArguments() without a
     * null check and a fragment built any other way fails there.
     */
    public static WizardFragment newInstance(int imageId, int colorBgId) {
        WizardFragment f = new WizardFragment();

        Bundle b = new Bundle();
        b.putInt("wizard_content", imageId);
        b.putInt("color_bg", colorBgId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wizard_image_id  = getArguments().getInt("wizard_content", 0);
        wizard_color_bg_id = getArguments().getInt("color_bg", 0);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        baseView = inflater.inflate(
                R.layout.fragment_wizard, container, false);
        layout = baseView.findViewById(R.id.wizard_content);
        guideImage = baseView.findViewById(R.id.guide_image);

        // Zero means not set, both as the read default in onCreate and here, so a page can keep
        // the layout's own background or image.
        if(wizard_color_bg_id != 0)
            layout.setBackgroundColor(getResources().getColor(wizard_color_bg_id));

        if(wizard_image_id != 0)
            guideImage.setImageResource(wizard_image_id);

        return baseView;
    }
}
