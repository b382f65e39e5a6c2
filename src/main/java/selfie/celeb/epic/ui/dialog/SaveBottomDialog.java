/*
 * Bottom sheet shown after a save. It offers five fixed menu options in a four-column grid, and
 * can append three placeholder entries whose positions 5, 6 and 7 are passed to the adapter as ad
 * slots. Tapping a real option forwards it to the OnActionListener and closes the sheet, while
 * placeholders are ignored. setupDialog binds the saved-status views and then calls
 * showSaveResult, which reveals the saved icon with a zoom animation. Lifecycle callbacks are
 * relayed to the adapter, and every dismissal is reported to the listener.
 */
package selfie.celeb.epic.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.Constants.MenuOption;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.MenuDialogAdapter;
import selfie.celeb.epic.model.MenuModel;
import selfie.celeb.epic.utils.Utils;

public class SaveBottomDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private MenuDialogAdapter menuDialogAdapter;
    private RecyclerView menuGrid;
    private List<MenuModel> lstMenu;

    private OnActionListener listener;
    private TextView tvSaved, tvSavedDescription;
    private ImageView vSaved;

    public SaveBottomDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.layout_save_bottom, null);
        menuGrid = view.findViewById(R.id.grid);

        // Holds the list positions the adapter treats as ad slots. They equal the indices where
        // placeholders are appended, because the five real options take positions 0 to 4.
        List<Integer> ads = new ArrayList<>();
        lstMenu = new ArrayList<>();
        lstMenu.add(new MenuModel(MenuOption.SHARE_FB, R.string.share_fb, R.drawable.ic_menu_fb, R.drawable.bg_menu_fb));
        lstMenu.add(new MenuModel(MenuOption.SHARE_SOCIAL, R.string.share_other, R.drawable.ic_menu_share, R.drawable.bg_menu_share));
        lstMenu.add(new MenuModel(MenuOption.INVITE, R.string.invite_fb, R.drawable.ic_menu_invite, R.drawable.bg_menu_invite));
        lstMenu.add(new MenuModel(MenuOption.BACK_CAMERA, R.string.menu_back_camera, R.drawable.ic_menu_back_camera, R.drawable.bg_menu_back_camera));
        lstMenu.add(new MenuModel(MenuOption.BACK_HOME, R.string.menu_back_home, R.drawable.ic_menu_back_home, R.drawable.bg_menu_back_home));

        // Placeholders are added only when the network is up and the percent check for
        // "save_native_bottom" passes. Otherwise ads stays empty and the grid has exactly five
        // items.
        if (Utils.isNetworkAvailable(getActivity())
                && AppShowAds.getInstance().shouldShowAdsForPercent("save_native_bottom")) {
            lstMenu.add(new MenuModel(MenuOption.NONE, R.string.app_name, R.drawable.place_holder_image));
            ads.add(5);
            lstMenu.add(new MenuModel(MenuOption.NONE, R.string.app_name, R.drawable.place_holder_image));
            ads.add(6);
            lstMenu.add(new MenuModel(MenuOption.NONE, R.string.app_name, R.drawable.place_holder_image));
            ads.add(7);

        }

        menuDialogAdapter = new MenuDialogAdapter(getContext(), lstMenu, ads, new MenuDialogAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(MenuDialogAdapter.MenuHolder holder, int position) {
                // The position indexes lstMenu directly, so the adapter must show items in list
                // order.
                MenuModel menuModel = lstMenu.get(position);
                // Option NONE marks a placeholder, so taps on ad slots do nothing. With no
                // listener set, real options also do nothing and the sheet stays open.
                if (menuModel != null && listener != null && menuModel.getOption() != MenuOption.NONE) {
                    listener.onOptionSelected(menuModel.getOption());
                    dismiss();
                }
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        menuGrid.setLayoutManager(gridLayoutManager);
        menuGrid.setAdapter(menuDialogAdapter);
        View v = view.findViewById(R.id.btn_exit);
        v.setOnClickListener(this);
        tvSaved = view.findViewById(R.id.saved_text);
        tvSavedDescription = view.findViewById(R.id.saved_description);
        vSaved = view.findViewById(R.id.saved);

        dialog.setContentView(view);
        // Must run after the saved views are bound, because showSaveResult writes to them.
        showSaveResult(false);
    }

    //True la save ko thanh cong
    public void showSaveResult(boolean failed) {
        // With false, the layout's default text and icon are kept. With true, they are replaced by
        // the failure versions. In both cases the icon is revealed afterwards.
        if (failed) {
            tvSaved.setText(R.string.saved_failed);
            tvSavedDescription.setText(R.string.saved_failed_desc);
            vSaved.setImageDrawable(Utils.getDrawable(getContext(), R.drawable.ic_saved_failed));
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a looper
        // thread such as the main thread. The runnable reads vSaved 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation zoomIn = AnimationUtils.loadAnimation(vSaved.getContext(), R.anim.zoom_in);
                vSaved.startAnimation(zoomIn);
                vSaved.setVisibility(View.VISIBLE);

            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only once setupDialog has run, so each relay is null-checked.
        if (menuDialogAdapter != null) {
            menuDialogAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (menuDialogAdapter != null) {
            menuDialogAdapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (menuDialogAdapter != null) {
            menuDialogAdapter.onDestroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This also runs after a menu selection, because that path calls dismiss().
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void show(FragmentManager manager) {
        // Always shows the sheet under the fixed tag "Dialog".
        show(manager, "Dialog");
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onOptionSelected(final MenuOption option);
        void onDismiss();
    }

    public void onClick(View view) {
        // Only the exit button is handled. Any other view id falls through with no effect.
        switch (view.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;
        }
    }
}
