/*
 * PagerAdapter that creates a fresh PhotoView per page, loads the photo with Glide and removes the
 * view when the pager drops the page. Returning POSITION_NONE for every object makes
 * notifyDataSetChanged tear down and recreate all live pages.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.green.photoview.PhotoView;
import com.velvoro.module.edit.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the photo viewer: one zoomable photo each. Every page is rebuilt when the list is
 * set again, so a deleted photo's page goes.
 */
public class MediaPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Starts empty so getCount is 0 before setMediaList is called.
     */
    private List<MediaBean> mediaList = new ArrayList<>();

    public MediaPagerAdapter(Context context) {
        this.context = context;
    }

    public void setMediaList(List<MediaBean> mediaList) {
        // The list is kept by reference; changes made to it without calling setMediaList again do
        // not reach the pager.
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        // Each page gets a new view and a new load, so nothing is recycled between pages.
        Glide.with(context).load(mediaList.get(position).uri).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view returned by instantiateItem is the page's key, so destroying a page only
        // removes that view.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
