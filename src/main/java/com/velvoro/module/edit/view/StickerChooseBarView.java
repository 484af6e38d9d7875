/*
 * Shows sticker packages as pages in a ViewPager, with a horizontal strip of package icons that
 * stays in step with the pager. initView loads the packages, builds one icon per package in the
 * same order, and links icon clicks and page changes to each other. Choosing a package that is not
 * READY marks it selected and queues its download on Wi-Fi. While the view is attached, a download
 * callback marks matching packages as DOWNLOADING. The callback, setEnterFuncData and
 * reloadPackages all read packageList and packageAdapter, which initView creates, so initView must
 * run first. The expand button asks a listener to open the store tab.
 */
package com.velvoro.module.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.green.download.DownloadListener;
import com.green.utils.DensityUtils;
import com.velvoro.module.AppApplication;
import com.velvoro.module.camera.view.BaseRecyclerView;
import com.velvoro.module.edit.adapter.StickerIconAdapter;
import com.velvoro.module.edit.adapter.StickerPagerAdapter;
import com.velvoro.module.edit.bean.StickerPackageDataBean;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.ResDownloadManager;
import com.velvoro.module.store.activity.StoreActivity;
import com.ully.android.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.DownloadTask;
import unnamed.EventTracker;
import unnamed.StatsReporter;
import unnamed.StickerPackageLoader;

public class StickerChooseBarView extends BaseBarView implements View.OnClickListener {
    public StickerChooseBarView(@NonNull Context context) {
        super(context);
    }

    public StickerChooseBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerChooseBarView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.stickers_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[] {
                R.id.icon_list
        };
    }

    /**
     * Jumps to the package whose packageId equals data and queues its download if it is not READY.
     * Returns without effect if initView has not run or no package matches.
     */
    @Override
    public void setEnterFuncData(String data) {
        super.setEnterFuncData(data);
        if (packageAdapter == null) {
            return;
        }
        if (packageList == null) {
            return;
        }
        // index counts loop passes, so after the break it is the position of the match. For
        // example, a match in the third package leaves index at 2.
        int index = -1;
        StickerPackageDataBean targetBean = null;
        for (StickerPackageDataBean bean : packageList) {
            index++;
            if (TextUtils.equals(bean.packageId, data)) {
                targetBean = bean;
                break;
            }
        }
        if (targetBean == null) {
            return;
        }
        // Only indexes within the pager adapter's page count are applied, so the pager is never
        // moved to a page that does not exist.
        if (index >= 0 && index < packageAdapter.getCount()) {
            viewPager.setCurrentItem(index);
        }
        if (targetBean.status != StickerPackageDataBean.TYPE.READY) {
            // This path queues the download on any connection, while icon clicks and page changes
            // queue it only on Wi-Fi.
            if (NetworkUtils.isConnected(getContext())) {
                targetBean.selected = true;
                ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER,
                        targetBean.downloadUrl, targetBean.packageId, null);
            }
        }
    }

    @Override
    public void onDetach() {
        // Resets the pager to the first package, so the bar reopens on page 0.
        viewPager.setCurrentItem(0);
    }

    /**
     * Holds one page per package, in the order of packageList.
     */
    private ViewPager viewPager;
    /**
     * Holds one icon per package, and icon position i matches page i.
     */
    private BaseRecyclerView iconList;
    private StickerPagerAdapter packageAdapter;
    /**
     * The shared package list. The download callback and the selection handlers change the status
     * and selected fields of its beans in place.
     */
    private List<StickerPackageDataBean> packageList;
    private ImageView expandButton;
    private View contentView;
    /**
     * Passed to the pager adapter as its listener, either in initView or later in
     * setStickerAdditiveView.
     */
    private StickerAdditiveView additiveView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up once, after inflation, so initView and the click handler rely
        // on this having run.
        viewPager = findViewById(R.id.view_pager);
        iconList = findViewById(R.id.icon_list);
        expandButton = findViewById(R.id.expand_btn);
        contentView = findViewById(R.id.sticker_content);
        expandButton.setOnClickListener(this);
    }

    @Override
    public void setBarType(BaseBarView.BarType barType) {
        super.setBarType(barType);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears Glide's in-memory cache on every attach.
        Glide.get(getContext()).clearMemory();
        // Registered on attach and removed on detach, so the shared manager calls this view's
        // callback only while it is attached.
        ResDownloadManager.getInstance().addListener(downloadCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(downloadCallback);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setStickerAdditiveView(StickerAdditiveView view) {
        // A null view is ignored and the previous additiveView is kept.
        if (view == null) {
            return;
        }
        additiveView = view;
        // The statistics event name depends on whether the bar is in EDIT mode or any other mode.
        additiveView.setFucStaticsEventName(barType == BarType.EDIT ? "stcikerbox_c"
                : "collage_stcikerbox_c");
        additiveView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });
        // If initView has already created the adapter, the view is handed over here; otherwise
        // initView hands it over when it runs.
        if (packageAdapter != null) {
            packageAdapter.setListener(additiveView);
        }
        animateContentIn();
    }


    private StickerIconAdapter iconAdapter;

    public void initView() {
        packageList = new StickerPackageLoader().load();
        packageAdapter = new StickerPagerAdapter();
        packageAdapter.setPageName(barType == BarType.EDIT ? "sticker_c"
                : "collage_sticker_c");
        packageAdapter.setPackages(packageList);
        final List<StickerIconAdapter.IconBean> iconBeanList = new ArrayList<>();
        for (StickerPackageDataBean dataBean : packageList) {
            StickerIconAdapter.IconBean iconBean = new StickerIconAdapter.IconBean();
            iconBean.iconRes = dataBean.iconRes;
            // When packageInfo exists, the icon also gets a drawable from that package's
            // resources; any exception leaves only iconRes set.
            if (dataBean.packageInfo != null) {
                try {
                    iconBean.iconDrawable = dataBean.packageInfo.getResources().getDrawable(dataBean.packageInfo.getIconRes());
                } catch (Exception e) {
                }
            }
            if (dataBean.status == StickerPackageDataBean.TYPE.READY) {
                iconBean.state = StickerIconAdapter.IconBean.TYPE.READY;
            } else {
                iconBean.state = StickerIconAdapter.IconBean.TYPE.NO_READY;
                // Only icons that are not ready carry a taskId: the download URL hashed by
                // toHashedName.
                iconBean.taskId = ResDownloadManager.toHashedName(dataBean.downloadUrl);
            }
            iconBeanList.add(iconBean);
        }
        iconAdapter = new StickerIconAdapter<StickerIconAdapter.IconBean>(getContext(),
                iconBeanList);
        iconList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        iconList.setAdapter(iconAdapter);
        // Adds a 2 dp gap to the right of each icon. The decoration belongs to the RecyclerView,
        // so it outlives adapter swaps.
        iconList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = DensityUtils.dpToPx(getContext(), 2.0F);
            }
        });
        // Highlights the first icon only when there is at least one package.
        if (iconBeanList.size() > 0) {
            iconAdapter.setSelectedPosition(0);
        }
        iconAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting the icon and the page happens on any network; only the download step
                // below needs Wi-Fi.
                iconAdapter.setSelectedPosition(position);
                viewPager.setCurrentItem(position);

                if (!NetworkUtils.isWifiConnected(AppApplication.getInstance())) {
                    return;
                }
                StickerPackageDataBean dataBean = packageAdapter.getPackageAt(position);
                // Packages that are already READY, or have no bean at this position, queue
                // nothing.
                if (dataBean != null && dataBean.status != StickerPackageDataBean.TYPE.READY) {
                    dataBean.selected = true;
                    ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER,
                            dataBean.downloadUrl, dataBean.packageId, null);
                }
            }
        });
        // additiveView may still be null here if setStickerAdditiveView has not been called yet.
        packageAdapter.setListener(additiveView);
        viewPager.setAdapter(packageAdapter);
        if (packageList != null && packageList.size() > 0) {
            // The first page is reported here because it is shown without a page change.
            StatsReporter.reportPage(packageAdapter.getPackageAt(0).title);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change reports the package title, scrolls the icon strip to it and
                // highlights its icon.
                StatsReporter.reportPage(packageAdapter.getPackageAt(position).title);
                iconList.scrollToPosition(position);
                iconAdapter.setSelectedPosition(position);
                if (!NetworkUtils.isWifiConnected(AppApplication.getInstance())) {
                    return;
                }
                StickerPackageDataBean dataBean = packageAdapter.getPackageAt(position);
                if (dataBean != null && dataBean.status != StickerPackageDataBean.TYPE.READY) {
                    dataBean.selected = true;
                    // The pager adapter is refreshed after selected is set, so the page can
                    // reflect the new flag before the download starts.
                    packageAdapter.notifyDataSetChanged();
                    ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER,
                            dataBean.downloadUrl, dataBean.packageId, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void reloadPackages() {
        // Returns only when inflation has not bound the pager.
        if (viewPager == null) {
            return;
        }
        // The page index is read before the reload so the same position can be highlighted again
        // afterwards.
        int currentIndex = viewPager.getCurrentItem();
        packageList = new StickerPackageLoader().load();
        packageAdapter.setPackages(packageList);
        List<StickerIconAdapter.IconBean> iconBeanList = new ArrayList<>();
        // Icons are rebuilt with the same rules as in initView. The 2 dp decoration is not added
        // again because it is still attached to iconList.
        for (StickerPackageDataBean dataBean : packageList) {
            StickerIconAdapter.IconBean iconBean = new StickerIconAdapter.IconBean();
            iconBean.iconRes = dataBean.iconRes;
            if (dataBean.packageInfo != null) {
                try {
                    iconBean.iconDrawable = dataBean.packageInfo.getResources().getDrawable(dataBean.packageInfo.getIconRes());
                } catch (Exception e) {
                }
            }
            if (dataBean.status == StickerPackageDataBean.TYPE.READY) {
                iconBean.state = StickerIconAdapter.IconBean.TYPE.READY;
            } else {
                iconBean.state = StickerIconAdapter.IconBean.TYPE.NO_READY;
                iconBean.taskId = ResDownloadManager.toHashedName(dataBean.downloadUrl);
            }
            iconBeanList.add(iconBean);
        }
        iconAdapter = new StickerIconAdapter<StickerIconAdapter.IconBean>(getContext(),
                iconBeanList);
        iconList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        iconList.setAdapter(iconAdapter);
        // A new adapter needs its own click handler, with the same select-then-download-on-Wi-Fi
        // behaviour as in initView.
        iconAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                iconAdapter.setSelectedPosition(position);
                viewPager.setCurrentItem(position);

                if (!NetworkUtils.isWifiConnected(AppApplication.getInstance())) {
                    return;
                }
                StickerPackageDataBean dataBean = packageAdapter.getPackageAt(position);
                if (dataBean != null && dataBean.status != StickerPackageDataBean.TYPE.READY) {
                    dataBean.selected = true;
                    ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER,
                            dataBean.downloadUrl, dataBean.packageId, null);
                }
            }
        });
        packageAdapter.notifyDataSetChanged();
        if (iconBeanList.size() > 0) {
            // Highlights the icon at the saved page index. For example, if page 3 was showing
            // before the reload, icon 3 is selected afterwards.
            iconAdapter.setSelectedPosition(currentIndex);
        }
    }

    /**
     * Marks the package whose downloadUrl equals the task URL as DOWNLOADING. A resumed download
     * is handled the same way as a start.
     */
    private DownloadListener.DownloadCallback downloadCallback = new DownloadListener.DownloadCallback() {
        @Override
        public void onStart(DownloadTask task) {
            super.onStart(task);
            // Packages are matched by download URL, not by task id. Every package whose URL
            // matches is updated, and the adapter is refreshed.
            for (StickerPackageDataBean dataBean : packageList) {
                if (TextUtils.equals(dataBean.downloadUrl, task.getUrl())) {
                    dataBean.status = StickerPackageDataBean.TYPE.DOWNLOADING;
                    packageAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onConnecting(DownloadTask task) {
            onStart(task);
        }
    };

    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        // Ignore clicks within 300 ms of the previous one
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return;
        }
        // Updated only for accepted clicks. With clicks at 0, 250 and 400 ms, the click at 250 is
        // dropped and the click at 400 is accepted, because 400 − 0 ≥ 300.
        lastClickTime = System.currentTimeMillis();

        // Bar types other than EDIT and COLLAGE send no event.
        if (barType == BarType.EDIT) {
            EventTracker.event("sticker_shop_c").send();
        } else if (barType == BarType.COLLAGE) {
            EventTracker.event("collage_sticker_shop_c").send();
        }
        if (storeEnterListener != null) {
            // Requests store tab 1; this does nothing when no listener has been set.
            storeEnterListener.onTabChanged(1);
        }
    }

    private void animateContentIn() {
        // Slides the content back to a vertical offset of 0 over 200 ms, starting slowly and
        // speeding up.
        contentView.animate().translationY(0).setDuration(200).setInterpolator(new
                AccelerateInterpolator()).start();
    }

    private StoreActivity.TabSelectListener storeEnterListener;

    public void setStoreEnterClickListenter(StoreActivity.TabSelectListener listener) {
        storeEnterListener = listener;
    }

    @Override
    protected int getEditFun() {
        // Reports the bar's own view id as its edit function.
        return R.id.sticker_choose_bar;
    }
}
