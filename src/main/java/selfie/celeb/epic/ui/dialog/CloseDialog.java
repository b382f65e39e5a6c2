/*
 * Shows a dialog with a cancel button that only dismisses and a close button that notifies
 * OnActionListener.onClose before dismissing. When AppShowAds allows it for the
 * quit_app_banner_bottom key, a banner and divider are revealed and the banner is loaded 300 ms
 * after the view is created. The fragment's resume, pause and destroy are forwarded to the banner.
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
import selfie.celeb.epic.widget.RobotoTextView;

public class CloseDialog extends AppCompatDialogFragment {
    private RobotoTextView btnCancel;
    private RobotoTextView btnClose;
    private OnActionListener callback;

    private VKDFPAdView bannerAd;
    private View divider;

    public void show(FragmentManager fragmentManager) {
        this.show(fragmentManager, "closeDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_close_dialog, container, true);

        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel skips this callback, so onClose is reported only for the close button.
                if (callback != null) callback.onClose();
                dismiss();
            }
        });

        // Kept in a field so the lifecycle overrides can forward calls; their null checks cover a
        // fragment whose view was never created.
        bannerAd = view.findViewById(R.id.banner);



        divider = view.findViewById(R.id.divider);

        // Check to load banner ads

        if (AppShowAds.getInstance().shouldShowAdsForPercent("quit_app_banner_bottom")) {
            // The banner and divider stay as laid out until this runnable makes them visible and
            // starts loading.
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


        // Makes background transparent
        if (getDialog().getWindow().getDecorView() != null) {
            // Clearing the window's decor background leaves only the inflated layout's own
            // background visible.
            getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }

        return view;
    }

    /**
     * Turns off back-key and outside-touch dismissal, leaving the buttons to close the dialog.
     */
    public void setNotCancelable() {
        setCancelable(false);
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    public void setOnActionListener(OnActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null)
            bannerAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null)
            bannerAd.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null)
            bannerAd.onDestroy();
    }

    public interface OnActionListener {
        void onClose();
    }
}
