/*
 * A pager adapter with one page per sticker package, which picks each page's view by the package
 * status. It shows a download button when the package is not ready, a progress view while it
 * downloads, and otherwise a five-column grid of the package's stickers. Download clicks and
 * download callbacks change the package bean's status and call notifyDataSetChanged. That override
 * records the page count so getItemPosition answers POSITION_NONE that many times, which makes the
 * pager rebuild those pages with their new view. Grid taps are logged under pageName and passed to
 * the listener with the tapped content item.
 */
package com.velvoro.module.edit.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.download.NetworkChecker;
import com.green.utils.DensityUtils;
import com.velvoro.module.camera.view.BaseRecyclerView;
import com.velvoro.module.edit.bean.PackageContentBean;
import com.velvoro.module.edit.bean.StickerPackageDataBean;
import com.velvoro.module.edit.view.StickerDownloadProcessLayout;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.EventTracker;
import unnamed.StickerPackageLoader;

public class StickerPagerAdapter extends PagerAdapter {
    
    private OnStickerClickListener listener;
    private List<StickerPackageDataBean> packages;
    
    /**
     * The number of upcoming getItemPosition calls that will answer POSITION_NONE.
     */
    private int cachedCount = 0;
    /**
     * The event name for grid tap events. setPageName replaces it.
     */
    private String pageName = "sticker_c";
    
    public void setPackages(List<StickerPackageDataBean> packages) {
        // The list is kept as passed in, so pages read the caller's beans and status changes here
        // write into them.
        this.packages = packages;
        
        notifyDataSetChanged();
    }
    
    public StickerPackageDataBean getPackageAt(int index) {
        // With 3 packages, index 3 gives 2 < 3 and returns null, and so does any negative index.
        if (packages == null || packages.size() - 1 < index || index < 0) {
            return null;
        }
        
        return packages.get(index);
    }
    
    @Override
    public int getCount() {
        return packages == null ? 0 : packages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page views themselves are returned as page keys, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        // The pager only asks for positions below getCount, so packages is non-null here.
        final StickerPackageDataBean pageInfo = packages.get(position);

        if (pageInfo.status == StickerPackageDataBean.TYPE.NO_READY) {
            return createDownloadButton(container, pageInfo);
        }

        if (pageInfo.status == StickerPackageDataBean.TYPE.DOWNLOADING) {
            return createDownloadingView(container, pageInfo);
        }
        
        return createPackageGrid(container, pageInfo, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private View createDownloadButton(final ViewGroup container, 
                                      final StickerPackageDataBean pageInfo) {
        final Context context = container.getContext();
        
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        TextView downloadBtn = new TextView(context);
        downloadBtn.setBackgroundResource(R.drawable.bg_download_btn);
        downloadBtn.setText(R.string.stickers_download);
        downloadBtn.setTextSize(16f);
        downloadBtn.setGravity(Gravity.CENTER);
        downloadBtn.setTextColor(Color.WHITE);
        // The button is 124 by 38 dp and centred in a full-size frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(context, 124f), 
                DensityUtils.dpToPx(context, 38f),
                Gravity.CENTER);
        downloadBtn.setLayoutParams(params);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast appears and the status stays
                // unchanged.
                if (NetworkChecker.isNetworkAvailable(context)) {
                    ResDownloadManager.getInstance().enqueueDownload(
                            LocalResManager.ResType.STICKER, 
                            pageInfo.downloadUrl, 
                            pageInfo.packageId, 
                            null);
                    
                    // The new status plus the notify below rebuilds this page as the progress
                    // view.
                    pageInfo.status = StickerPackageDataBean.TYPE.DOWNLOADING;
                    
                    // Marks the download as started from this button, and the progress view
                    // receives that through setUserTriggerDownload.
                    pageInfo.selected = true;
                    
                    notifyDataSetChanged();
                    
                } else {
                    Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        parent.addView(downloadBtn);
        
        container.addView(parent);
        
        return parent;
    }
    
    private View createDownloadingView(final ViewGroup container,
                                       final StickerPackageDataBean pageInfo) {
        StickerDownloadProcessLayout downloadingView = 
                new StickerDownloadProcessLayout(container.getContext());
        
        // Ties the progress view to the download keyed by the hashed download URL.
        downloadingView.setTaskId(ResDownloadManager.toHashedName(pageInfo.downloadUrl));
        downloadingView.setUserTriggerDownload(pageInfo.selected);
        downloadingView.setDownloadListener(
                new StickerDownloadProcessLayout.DownloadStateListener() {
            @Override
            public void onDownloadCancelled() {
                // A cancelled download returns the page to the download button on the next
                // rebuild.
                pageInfo.status = StickerPackageDataBean.TYPE.NO_READY;
                
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadFinished() {
                // The loaded package is looked up by the same URL. If it is not found, the bean is
                // left as it was and nothing is rebuilt.
                final StickerPackageDataBean update = 
                        StickerPackageLoader.findPackage(pageInfo.downloadUrl);
                
                if (update != null) {
                    pageInfo.copyFrom(update);
                    
                    notifyDataSetChanged();
                }
            }
        });
        
        container.addView(downloadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        return downloadingView;
    }

    private View createPackageGrid(final ViewGroup container, 
                                   final StickerPackageDataBean pageInfo, 
                                   final int position) {
        BaseRecyclerView root = new BaseRecyclerView(container.getContext());
        
        // Ready packages are expected to carry packageInfo, because its resources and placeholders
        // fill the grid.
        final Resources res = pageInfo.packageInfo.getResources();
        List<PackageContentBean> items = new ArrayList<>();
        // cellIndex holds the cell's position 0, 1, 2 and so on.
        int cellIndex = 0;
        // Each placeholder becomes one cell that repeats the package's shared icon, index and
        // title.
        for (int placeholderRes : pageInfo.packageInfo.getPlaceholderResIds()) {
            PackageContentBean info = new PackageContentBean();
            info.resources = res;
            info.placeholderRes = placeholderRes;
            info.iconRes = pageInfo.packageInfo.getIconRes();
            info.index = pageInfo.packageInfo.getIndex();
            info.title = pageInfo.packageInfo.getTitle();
            info.cellIndex = cellIndex++;
            
            items.add(info);
        }
        final StickerPackageAdapter<PackageContentBean> adapter = 
                new StickerPackageAdapter<PackageContentBean>(container.getContext(), items);
        // With 12 placeholders, five columns give rows of 5, 5 and 2.
        root.setLayoutManager(new GridLayoutManager(container.getContext(), 5));
        root.setAdapter(adapter);
        
        // listen to item's click event.
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This position is the tapped cell inside the grid, which hides the page position
                // parameter. It is sent together with the package id.
                EventTracker.event(pageName)
                        .put("eb_key1", pageInfo.packageId)
                        .put("eb_key2", position)
                        .send();

                PackageContentBean info = adapter.getContentItem(position);
                if (listener != null) {
                    listener.onItemClick(view, position, info);
                }
            }
        });
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        return root;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // The count must be taken before super runs, because super makes the pager call
        // getItemPosition for its live pages.
        cachedCount = getCount();
        
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With 4 packages, the next 4 calls return POSITION_NONE, so each live page is destroyed
        // and built again through instantiateItem. After that the default POSITION_UNCHANGED
        // applies.
        if (cachedCount > 0) {
            cachedCount--;
            
            return POSITION_NONE;
        }
        
        return super.getItemPosition(object);
    }

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    /**
     * position is the cell's place in the grid, and bean is the content item built for that cell.
     */
    public interface OnStickerClickListener {
        void onItemClick(View view, int position, PackageContentBean bean);
    }

}
