/*
 * Shows one gallery tab as a RecyclerView grid. Type 0 lists photos in three columns, either all
 * of them or one album's when an album id is given, and type 1 lists albums in two columns.
 * onViewCreated reads the newInstance arguments, and onResume reloads when storage permission is
 * held. Each load queries MediaLoader through ThreadUtils.runAsync, then posts the list back with
 * runOnUiThread, where a fresh adapter is built. Item clicks go to the OnMediaSelectListener and
 * are reported to EventTracker, tagged by the host GalleryActivity's mode.
 */
package com.velvoro.module.gallery.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.green.base.PermissionBaseActivity;
import com.green.utils.ThreadUtils;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.bean.MediaItem;
import com.velvoro.module.gallery.activity.GalleryActivity;
import com.ully.android.ScreenHelper;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.AlbumAdapter;
import unnamed.BaseListAdapter;
import unnamed.EventTracker;
import unnamed.MediaAdapter;
import unnamed.MediaLoader;

public class GalleryFragment extends Fragment implements BaseListAdapter.OnItemClickListener {
    /**
     * 0 selects the photo tab and 1 the album tab; any other value makes reloadMedia load nothing.
     */
    private int type;
    /**
     * Album whose photos the photo tab shows; null or empty means all photos.
     */
    private String albumsId;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private BaseListAdapter mediaAdapter;
    private OnMediaSelectListener listener;
    /**
     * Replaced in onViewCreated by the list GalleryActivity returns, but only while that activity
     * is not finishing.
     */
    private List<MediaBean> selectedMedia = new ArrayList<>();

    /**
     * Sends one slide event each time a scroll comes to rest, naming the current tab.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    String tabName;
                    if (type == 0) {
                        tabName = "photo";
                    } else {
                        tabName = "albums";
                    }
                    EventTracker.event("gallery_slide_o").put("eb_key1", tabName).send();
                    break;
            }
        }
    };

    /**
     * Type and album id go into the arguments bundle rather than a constructor, so the framework
     * restores them when it recreates the fragment.
     */
    public static GalleryFragment newInstance(int type, String albumsId) {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        bundle.putString("ALBUMS_ID", albumsId);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        loadMediaFromActivity();
        // This runs before the first onResume, whose reloadMedia depends on type and albumsId
        // being set.
        readArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without storage permission nothing is loaded, and the grid keeps whatever adapter it
        // already had.
        if (PermissionBaseActivity.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            reloadMedia();
        }
    }

    /**
     * Public, so the host can also trigger a reload; the loader is chosen from type.
     */
    public void reloadMedia() {
        if (type == 0) {
            loadPhotos(albumsId);
        } else if (type == 1) {
            loadAlbums();
        }
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.fragment_gallery_rv);
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("TYPE");
            albumsId = bundle.getString("ALBUMS_ID");
        }
    }

    private void loadMediaFromActivity() {
        GalleryActivity activity = (GalleryActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            selectedMedia = activity.getSelectedMedia();
        }
    }

    private void loadPhotos(final String albumId) {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                final List<MediaBean> mediaList;
                // TextUtils.isEmpty treats null and "" alike, so both query every photo rather
                // than one album.
                if (TextUtils.isEmpty(albumId)) {
                    mediaList = MediaLoader.loadMedia(getContext(), null);
                } else {
                    mediaList = MediaLoader.loadAlbumMedia(getContext(), albumId);
                }
                // The fragment may have been detached while the query ran; getActivity() then
                // returns null and the result is dropped.
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPhotos(mediaList);
                    }
                });
            }
        });
    }

    private void showPhotos(List<MediaBean> mediaList) {
        // The span count is set on every show because the same layout manager may last have shown
        // the two-column album grid.
        layoutManager.setSpanCount(3);
        if (getContext() != null) {
            mediaAdapter = new MediaAdapter(this, getContext(), mediaList);
            mediaAdapter.setOnItemClickListener(this);
            // The check keeps repeated reloads from stacking decorations; whichever decoration is
            // added first stays.
            if (recyclerView.getItemDecorationCount() <= 0) {
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenHelper.dpToPx(4.0F), true));
            }
            recyclerView.setAdapter(mediaAdapter);
            // Removing before adding keeps a single registration of the listener, however many
            // reloads occur.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            // With no context the fragment hides itself; commitNowAllowingStateLoss applies the
            // change at once, even after state was saved.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().hide(this).commitNowAllowingStateLoss();
            }
        }
    }

    /**
     * A null bean repaints the whole list, while any other bean lets MediaAdapter update just that
     * item. On the album tab the adapter is an AlbumAdapter, so the call does nothing.
     */
    public void onMediaUpdated(MediaBean mediaBean) {
        if (mediaAdapter instanceof MediaAdapter) {
            if (mediaBean != null) {
                ((MediaAdapter) mediaAdapter).updateMedia(mediaBean);
            } else {
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so callers share the same list.
     */
    public List<MediaBean> getSelectedMedia() {
        return selectedMedia;
    }

    private void loadAlbums() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> albums = MediaLoader.loadAlbums(getContext());
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlbums(albums);
                    }
                });
            }
        });
    }

    private void showAlbums(List<MediaItem> albums) {
        if (getContext() == null) {
            return;
        }
        // Two columns with an 8dp gap here, against three columns with a 4dp gap for photos.
        layoutManager.setSpanCount(2);
        mediaAdapter = new AlbumAdapter(getContext(), albums);
        mediaAdapter.setOnItemClickListener(this);
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenHelper.dpToPx(8.0F), true));
        }
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks that arrive before the first load finishes are ignored.
        if (mediaAdapter == null) return;
        if (listener != null) {
            if (type == 0) {
                // The second argument is true when albumsId is null or empty, which is the
                // all-photos view, and position is the adapter position clicked.
                listener.onPhotoSelected((MediaBean) mediaAdapter.getItem(position), TextUtils.isEmpty(albumsId), position);
            } else if (type == 1) {
                listener.onAlbumSelected((MediaItem) mediaAdapter.getItem(position));
            }
            // Both the listener call and the click event require a listener; without one, a click
            // does nothing.
            String tabName = "albums";
            if (type == 0) {
                tabName = "photo";
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof GalleryActivity) {
                GalleryActivity galleryActivity = (GalleryActivity) activity;
                // Collage mode is checked first, so it wins when the activity reports both modes.
                if (galleryActivity.isCollageMode()) {
                    EventTracker.event("gallery_collage_c").put("eb_key1", tabName).send();
                } else if (galleryActivity.isTemplateMode()) {
                    EventTracker.event("gallery_template_c").put("eb_key1", tabName).send();
                } else {
                    EventTracker.event("gallery_c").put("eb_key1", tabName).send();
                }
            }
        }
    }

    public void setOnMediaSelectListener(OnMediaSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Splits one spacing value into left and right insets per column, so every cell ends up the
     * same width.
     */
    static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column comes from the adapter position modulo the span count; for example,
            // position 7 in three columns is column 1.
            int column = position % spanCount;
            if (includeEdge) {
                // With edges, spacing 12 and three columns give left/right insets of 12/4, 8/8 and
                // 4/12. Each inner gap then sums to 12 (4+8, 8+4), and both outer edges get 12.
                // Integer division can drop a pixel when spacing is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets top spacing while every row gets bottom spacing, so
                // vertical gaps are not doubled.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the same 12 and three columns give 0/8, 4/4 and 8/0, leaving 12
                // between cells and nothing at the outer edges; top spacing goes on every row
                // after the first.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Implemented by the host to receive the album or photo that was picked.
     */
    public interface OnMediaSelectListener {

        void onAlbumSelected(MediaItem album);

        void onPhotoSelected(MediaBean media, boolean isOnAlbum, int adapterPosition);
    }
}
