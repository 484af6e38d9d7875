/*
 * Supplies a fixed list of gallery fragments to a view pager, titles each tab from
 * GalleryActivity.tabTypes, and passes media changes on to every fragment. notifyDataSetChanged
 * refreshes the pager and then, throttled, asks each fragment to reload its media. dispatchMedia
 * hands a single updated item to all fragments.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.velvoro.module.gallery.view.GalleryFragment;

import java.util.List;

import photo.editor.pro.selfie.R;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<GalleryFragment> fragments;
    private long lastNotifyTime;

    public GalleryPagerAdapter(FragmentManager fm, Context context, List<GalleryFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // position indexes tabTypes, so the array must cover every page. Type 0 is the photo tab,
        // 1 the albums tab, and any other type gets an empty title.
        switch (GalleryActivity.tabTypes[position]) {
            case 0: {
                return context.getString(R.string.gallery_top_title_photo);
            }
            case 1: {
                return context.getString(R.string.gallery_top_title_albums);
            }
            default: {
                return "";
            }
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a crash.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The pager refresh runs on every call and only the fragment reload is throttled. Example:
        // calls at 0 ms and 500 ms reload once, and a third call at 1200 ms reloads again. The
        // first call always reloads because lastNotifyTime starts at 0.
        super.notifyDataSetChanged();
        long time = System.currentTimeMillis();
        // reload the fragments at most once per second
        if (time - lastNotifyTime < 1000) {
            return;
        }
        lastNotifyTime = time;
        if (fragments == null) {
            return;
        }
        for (GalleryFragment fragment : fragments) {
            fragment.reloadMedia();
        }
    }

    public void dispatchMedia(MediaBean mediaBean) {
        if (fragments == null) {
            return;
        }
        for (GalleryFragment fragment : fragments) {
            fragment.onMediaUpdated(mediaBean);
        }
    }

}
