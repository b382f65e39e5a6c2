/*
 * Shows the collage categories as tabs over a ViewPager, with one TabCollageFragment for each
 * category from AppData, leaving out a leading manual category. It opens on
 * AppDataEx.collageCategoryId, and each page change updates the toolbar title and sends a category
 * analytics event. Tab selections also feed the full-screen ad counter. A toolbar switch stores
 * the gender choice and re-sorts the frames in every fragment. showSourceLink displays a tappable
 * link bar that hides itself after a delay. Activity results go to the current fragment before
 * HOME_CODE handling.
 */
package selfie.celeb.epic.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.ViewPagerCollageAdapter;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.ui.fragment.TabCollageFragment;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.GuideView;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.RobotoTextView;

public class CollageActivity extends BaseActivity {

  Toolbar toolbar;
  private ViewPager viewPager;
  private List<TabCollageFragment> fragments;
  private SwitchCompat genderSwitch;
  private TabLayout tabLayout;
  private List<CategoryModel> lstCategory;

  /**
   * True only when the network was available and the banner was shown; it later lifts the source
   * bar above the banner.
   */
  public boolean isShowBannerAds;
  private View vSource;
  private RobotoTextView vSourceLink;
  private View vOpenLink;
  /**
   * Milliseconds the source bar stays visible after the latest showSourceLink call.
   */
  public static final int INTERVAL_HIDESOURCE = 5000;
  private Handler mHandler = new Handler();
  Runnable hideSourceRunnable = new Runnable() {
    @Override public void run() {
      vSource.setVisibility(View.GONE);
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collage);

    toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(""); // remove the title
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });
    }

    FolderManager.getInstance().initialize(getBaseContext());

    // Without a network the banner is not requested, so isShowBannerAds stays false and the banner
    // keeps its layout visibility.
    if (Utils.isNetworkAvailable(getBaseContext())) {
      isShowBannerAds = initBannerAds("picker_banner_bottom", R.id.banner);
    }

    viewPager = findViewById(R.id.sw_pager);
    fragments = new ArrayList<TabCollageFragment>();
    // Works on a copy, so removing the manual category below leaves AppData's own list unchanged.
    List<CategoryModel> categories = new ArrayList<>();
    if (AppData.getInstance().getCategoryList() != null) {
      categories.addAll(AppData.getInstance().getCategoryList());
    }
    // With no categories the screen closes, and the else branch keeps the rest of the setup from
    // running.
    if (categories.size() == 0) {
      finish();
    } else {
      // Only the first entry is checked for the manual category id.
      if (categories.get(0).getId() == Constants.MANUAL_CATEGORY_ID) {
        categories.remove(0);
      }
      lstCategory = categories;

      if (lstCategory != null) {
        for (CategoryModel categoryModel : lstCategory) {
          fragments.add(TabCollageFragment.newInstance(categoryModel));
        }
      }

      // viewPagerAdapter is a field declared further down; onActivityResult reads fragments
      // through it.
      viewPagerAdapter = new ViewPagerCollageAdapter(getSupportFragmentManager(), fragments);
      viewPager.setAdapter(viewPagerAdapter);
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // The size check ignores positions with no matching category; otherwise the title and
        // analytics follow the shown page.
        @Override public void onPageSelected(int position) {
          if (lstCategory != null && lstCategory.size() > position) {
            getSupportActionBar().setTitle(lstCategory.get(position).getDescriptionByLanguage());
            AppAnalytic.getInstance().sendSelectCategoryEvent(getClass().getSimpleName(), lstCategory.get(position).getName());
          }
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
      });

      tabLayout = findViewById(R.id.tabs);
      tabLayout.setupWithViewPager(viewPager);
      // Gives each tab the custom layout and copies in the title text that setupWithViewPager put
      // on the tab.
      for (int i = 0; i < tabLayout.getTabCount(); i++) {
        TabLayout.Tab tabItem = tabLayout.getTabAt(i);
        if (tabItem != null) {
          tabItem.setCustomView(R.layout.layout_tab_item);
          RobotoTextView robotoTextView = (RobotoTextView) tabItem.getCustomView();
          if (robotoTextView != null) {
            robotoTextView.setText(tabItem.getText());
          }
        }
      }

      // Each time a different tab becomes selected, whether tapped or reached through the pager,
      // one call goes to displayFullScreenAds, which counts it.
      tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
          displayFullScreenAds("picker_fullscreen_category_touch");
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override public void onTabReselected(TabLayout.Tab tab) {

        }
      });

      if (lstCategory != null) {
        final int idCategory = AppDataEx.collageCategoryId;
        // Looks up the start tab with a CategoryModel built only from the stored id. With -1 the
        // pager stays on page 0, and the title stays empty with no event sent.
        final int currentItem = lstCategory.indexOf(new CategoryModel(idCategory));

        if (currentItem != -1) {
          // ViewPager does not report a selection for the page it already shows, so for page 0 the
          // title and event are set here by hand.
          if (currentItem == 0) {
            getSupportActionBar().setTitle(lstCategory.get(0).getDescriptionByLanguage());
            AppAnalytic.getInstance().sendSelectCategoryEvent(getClass().getSimpleName(), lstCategory.get(0).getName());
          } else {
            viewPager.setCurrentItem(currentItem, false);

            // Selects the tab again 50 ms later through a main-thread Handler, once the pager has
            // moved to currentItem.
            new Handler().postDelayed(new Runnable() {
              public void run() {
                TabLayout.Tab tab = tabLayout.getTabAt(currentItem);
                if (tab != null) {
                  tab.select();
                }
              }
            }, 50);
          }
        }
      }

      vSource = findViewById(R.id.view_source);

      vOpenLink = findViewById(R.id.open_link);
      vOpenLink.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

          String url = vSourceLink.getText().toString();
          if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
          }
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(browserIntent);
        }
      });

      vSourceLink = findViewById(R.id.source_link);

      // The cast requires the source bar to sit in a RelativeLayout. Its bottom margin becomes 65
      // times AppConfig's getDpToPx value, so it clears the banner.
      if (isShowBannerAds) {
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) vSource.getLayoutParams();
        relativeLayoutParams.bottomMargin = AppConfig.getInstance().getDpToPx() * 65;
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  private ViewPagerCollageAdapter viewPagerAdapter;

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.collage_menu, menu);

    // The switch lives in the menu item's action view. Because the listener is attached before
    // showGender, restoring a stored state that differs from the switch's current state also runs
    // the listener.
    MenuItem genderItem = menu.findItem(R.id.sliding_gender);
    View v = genderItem.getActionView();
    genderSwitch = v.findViewById(R.id.switch_gender);
    genderSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean female) {
        // Any switch change marks the gender as chosen.
        if (!AppPref.getInstance().getBoolean("is_set_gender")) {
          AppPref.getInstance().setBoolean("is_set_gender", true);
        }
        AppPref.getInstance().setBoolean("gender", female);

        // Re-sorts the shared frame lists, then asks each fragment to re-sort what it shows.
        AppData.getInstance().sortAllFrameList(female);

        AppConfig.getInstance().setFemale(female);
        for (TabCollageFragment fragment : fragments) {
          fragment.sortFrameByGender();
        }
      }
    });

    showGender();

    // The guide points at the gender switch, so it can only be shown once the menu exists.
    if (GuideView.shouldShowGuide(GuideView.GUIDE_ACT_COLLAGE, GuideView.VER_25)) {
      GuideView.showActCollage(this, genderSwitch, AppConfig.getInstance().getAppVersion());
    }

    return super.onCreateOptionsMenu(menu);
  }

  private void showGender() {
    if (genderSwitch != null) {
      genderSwitch.setChecked(AppPref.getInstance().getBoolean("gender"));
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Every result, whatever its request code, goes first to the fragment of the current page,
    // which handles purchase results.
    TabCollageFragment fragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
    if (fragment != null) {
      fragment.onPurchaseActivityResult(requestCode, resultCode, data);
    }

    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // Request HOME_CODE returning OK closes this screen too, passing its own launch intent back as
        // the result.
        case Constants.HOME_CODE: {
          Intent intent = getIntent();
          setResult(RESULT_OK, intent);
          finish();
          break;
        }
      }
    }
  }

  /**
   * A null or empty link is ignored. Each call cancels the pending hide and schedules a new one,
   * so the bar stays up for INTERVAL_HIDESOURCE after the latest call.
   */
  public void showSourceLink(String link) {
    if (!TextUtils.isEmpty(link)) {
      vSourceLink.setText(link);
      vSource.setVisibility(View.VISIBLE);

      if (mHandler != null) {
        mHandler.removeCallbacks(hideSourceRunnable);
        mHandler.postDelayed(hideSourceRunnable, INTERVAL_HIDESOURCE);
      }
    }
  }
}
