/*
 * Lets the user pick English or Vietnamese in a dialog, marks the current language, and reports
 * the choice through OnActionListener after dismissing. The current language arrives through show
 * and is kept across recreation in the saved state. A banner ad may appear after a 300 ms delay,
 * and the ad view is passed the fragment's resume, pause and destroy events.
 */
package selfie.celeb.epic.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavik.mobileads.VKDFPAdView;

import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.R;
import selfie.celeb.epic.utils.Utils;

public class LanguageDialog extends AppCompatDialogFragment {
    private View btnEn;
    private View btnVi;
    private View defaultEn;
    private View defaultVi;
    private OnActionListener callback;
    private VKDFPAdView bannerAd;
    private View divider;
    private String languageDefault;

    /**
     * languageDefault must be set through this overload. onCreateView calls equals on it, so a
     * null would throw there; a dialog the system recreates takes it back from its saved state.
     */
    public void show(String languageDefault, FragmentManager manager) {
        this.languageDefault = languageDefault;
        show(manager, "Dialog");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_language_dialog, container, false);
        // After recreation the field is empty, because show is not called again, so the saved
        // value is read back before it is compared below.
        if (savedInstanceState != null) {
            languageDefault = savedInstanceState.getString("languageDefault");
        }

        btnEn = view.findViewById(R.id.btn_language_en);
        btnVi = view.findViewById(R.id.btn_language_vi);
        defaultEn = view.findViewById(R.id.set_language_en);
        defaultVi = view.findViewById(R.id.set_language_vi);

        // A transparent decor view lets the layout's own background show instead of the default
        // dialog frame.
        View v = getDialog().getWindow().getDecorView();
        if (v != null) {
            v.setBackgroundResource(android.R.color.transparent);
        }

        // Each button dismisses first, then reports its language code, "en" or "vi".
        btnEn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LanguageDialog.this.dismiss();
                if (LanguageDialog.this.callback != null) {
                    LanguageDialog.this.callback.onSelectLanguage("en");
                }
            }
        });

        btnVi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LanguageDialog.this.dismiss();
                if (LanguageDialog.this.callback != null) {
                    LanguageDialog.this.callback.onSelectLanguage("vi");
                }
            }
        });

        // Only "vi" marks Vietnamese as current; any other code, "en" or otherwise, marks English.
        if (languageDefault.equals("vi")) {
            defaultVi.setVisibility(View.VISIBLE);
            defaultEn.setVisibility(View.GONE);
        } else {
            defaultVi.setVisibility(View.GONE);
            defaultEn.setVisibility(View.VISIBLE);
        }
        bannerAd = view.findViewById(R.id.banner);
        divider = view.findViewById(R.id.divider);
        // The banner appears only with a network and when the percent check for this placement
        // passes. It is then made visible and loaded 300 ms later, together with its divider.
        if (Utils.isNetworkAvailable(getActivity()) && AppShowAds.getInstance().shouldShowAdsForPercent("language_chooser_banner_bottom")) {
            bannerAd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A dialog closed before the delay has destroyed its banner.
                    if (!isAdded()) return;
                    bannerAd.setVisibility(View.VISIBLE);
                    bannerAd.loadAd();
                    divider.setVisibility(View.VISIBLE);
                }
            }, 300);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current language for onCreateView to restore after recreation.
        outState.putString("languageDefault", languageDefault);
    }

    /**
     * Leaves the two language buttons as the only way to close the dialog.
     */
    public void setNotCancelable() {
        setCancelable(false);
    }

    public void dismiss() {
        super.dismiss();
    }

    public void setOnActionListener(OnActionListener callback) {
        this.callback = callback;
    }

    public interface OnActionListener {
        void onSelectLanguage(String language);
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerAd is only assigned in onCreateView, so these lifecycle calls check for null
        // before forwarding.
        if (bannerAd != null) {
            bannerAd.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
    }
}
