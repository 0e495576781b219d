/*
 * Pages through a fixed list of fragments with titles taken from a parallel list, and each
 * fragment gets its title as a "tag" argument when it is requested. Pages are shown and hidden
 * through the FragmentManager rather than detached, so a fragment stays in the manager once it has
 * been created.
 */
package cc.norsavio.aiword.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class DocPagerAdapter extends FragmentPagerAdapter {
    public FragmentManager fragmentManager;
    public List<Fragment> fragments;
    public List<String> titles;

    public DocPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // titles.get(position) is called without the modulo that getPageTitle uses, so titles
        // needs at least as many entries as fragments.
        Bundle bundle = new Bundle();
        bundle.putString("tag", titles.get(position));
        fragments.get(position).setArguments(bundle);
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index; for example, with 2 titles, position 2 gets titles[0].
        return titles.get(position % titles.size());
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // commitAllowingStateLoss lets the show go through even after the state has been saved,
        // although the change may be lost on restore.
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    /**
     * super is not called, so the fragment is only hidden and not detached, and instantiateItem
     * shows it again later.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = fragments.get(position);
        fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss();
    }
}
