/*
 * Supplies a fixed list of TabCollageFragment pages to a ViewPager and takes each tab title from
 * the fragment itself.
 */
package selfie.celeb.epic.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import selfie.celeb.epic.ui.fragment.TabCollageFragment;

public class ViewPagerCollageAdapter extends FragmentPagerAdapter {
    private List<TabCollageFragment> fragments;
    String[] titlesFragment;

    public ViewPagerCollageAdapter(FragmentManager fm, List<TabCollageFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public ViewPagerCollageAdapter(FragmentManager fm, List<TabCollageFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titlesFragment = titles;
    }

    @Override
    public TabCollageFragment getItem(int position) {
        // A null or empty list returns null instead of throwing; getCount reports 0 for the same
        // case.
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        // Each tab's title comes from its fragment's getTitle.
        return fragments.get(position).getTitle();
    }

}
