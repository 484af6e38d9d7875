/*
 * Shows dynamic stickers in tabbed pages and turns a pick into either a parsed local sticker file
 * or a download request, reporting through StickerChangeListener. The sticker list comes from
 * DynamicStickerManager: cached data is shown at once, otherwise a refresh is started and the
 * result arrives in onDataLoaded or onError. A finished download arrives as an OnStoreResEvent on
 * EventBus and is applied only if it is still the selected sticker. selectByPkgName can come
 * before the list exists; it is stored and replayed once showResource has groups.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.green.download.DLDownLoadManager;
import com.green.download.NetworkChecker;
import com.green.utils.DensityUtils;
import com.velvoro.module.camera.bean.ImageDynamicStickerBean;
import com.velvoro.module.camera.bean.StickerGroup;
import com.velvoro.module.db.PageRecord;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.OnStoreResEvent;
import com.velvoro.module.store.ResDownloadManager;
import com.velvoro.module.store.view.TabPageIndicator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import photo.editor.pro.selfie.R;

import unnamed.StickerFileParser;
import unnamed.DataLoader;
import unnamed.StickerUsedEvent;
import unnamed.StickerPagerAdapter;
import unnamed.DownloadTask;
import unnamed.ResourceList;
import unnamed.DynamicStickerManager;
import unnamed.DynamicStickerHelper;

public class ControlPanelDynamicStickerView extends LinearLayout implements DataLoader.Callback<ResourceList>,
    StickerPagerAdapter.OnStickerSelectListener {

  private StickerChangeListener changeListener;

  private StickerPagerAdapter pagerAdapter;

  private View loadingView;
  private ViewPager viewPager;
  private TabPageIndicator tabIndicator;

  /**
   * First non-null data seen. Once set, onDataLoaded and onError return early, so later refreshes
   * never rebuild the pages.
   */
  private ResourceList currentResource;
  private ImageDynamicStickerBean selectedSticker;

  private boolean fullScreen = false;

  /**
   * Set with pendingPkgName when selectByPkgName runs before any groups exist; cleared when the
   * selection is replayed.
   */
  private boolean selectionPending;

  private String pendingPkgName = null;
  private List<StickerGroup> categories;

  public ControlPanelDynamicStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(VERTICAL);

    LayoutInflater.from(getContext()).inflate(R.layout.view_camera_panel_dynamic_sticker_view, this);

    loadingView = findViewById(R.id.dynamic_loading_animation);
    tabIndicator = findViewById(R.id.page_indicator);
    styleTabs();
    viewPager = findViewById(R.id.view_pager);

    loadingView.setVisibility(View.VISIBLE);

    // Registered in the constructor so a refresh started by loadResource reports back here even
    // before the view is attached.
    DynamicStickerManager.getInstance().addListener(this);
    loadResource();
  }

  public ControlPanelDynamicStickerView(Context context) {
    this(context, null);
  }

  public ControlPanelDynamicStickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    DynamicStickerManager.getInstance().removeListener(this);
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    DynamicStickerManager.getInstance().addListener(this);
    // EventBus is registered only while attached, so download events fired while detached are not
    // received.
    EventBus.getDefault().register(this);
  }

  private void setData(List<StickerGroup> data) {
    // A new adapter is built on every call and replaces the pager's previous one.
    pagerAdapter = new StickerPagerAdapter();
    pagerAdapter.setListener(this);
    pagerAdapter.setData(data);
    viewPager.setAdapter(pagerAdapter);
    tabIndicator.setViewPager(viewPager);

    // Tabs are shown only for two or more groups; a single group hides them.
    if (data != null && data.size() > 1) {
      tabIndicator.setVisibility(View.VISIBLE);
    } else {
      tabIndicator.setVisibility(View.GONE);
    }
  }

  private void loadResource() {
    currentResource = DynamicStickerManager.getInstance().getData();
    // Null means nothing is cached yet, so the loading view stays up until onDataLoaded or
    // onError.
    if (currentResource == null) {
      if (loadingView != null) {
        loadingView.setVisibility(View.VISIBLE);
      }
      DynamicStickerManager.getInstance().refresh();
    } else {
      showResource(currentResource);
    }
  }

  private void showResource(ResourceList resource) {
    categories = DynamicStickerHelper.getStickerGroups(resource, true);
    if (loadingView != null) {
      // The loading view is hidden even when no groups come back. In that case no pages are set
      // and a pending selection stays pending.
      loadingView.setVisibility(View.GONE);
    }
    if (categories != null && categories.size() > 0) {
      setData(categories);

      if (selectionPending) {
        selectByPkgName(pendingPkgName);
      }
    }
  }

  private void styleTabs() {
    if (tabIndicator == null) {
      return;
    }

    // Converts 12 dp to pixels; at a density of 2 this gives 24 px.
    tabIndicator.setTextSize(DensityUtils.dpToPx(getContext(), 12.0F));

    tabIndicator.setBackgroundColor(Color.parseColor("#00ffffff"));
    tabIndicator.setDividerPadding(12);
    tabIndicator.setIndicatorColor(Color.parseColor("#ffffff"));
    tabIndicator.setTextColorSelected(Color.parseColor("#ffffff"));
    tabIndicator.setTextColor(Color.parseColor("#b2ffffff"));
    tabIndicator.notifyDataSetChanged();
  }

  public void setScreenMode(int screenMode) {
    if (screenMode == 2) {
      fullScreen = true;
    } else {
      fullScreen = false;
    }
    styleTabs();
  }

  @Override
  public void onDataLoaded(ResourceList data, boolean fromCache) {
    // The data argument is ignored; the list is read again from the manager.
    if (currentResource != null) {
      return;
    }
    currentResource = DynamicStickerManager.getInstance().getData();
    showResource(currentResource);
  }

  @Override
  public void onError(int code, String msg) {
    if (currentResource != null) {
      return;
    }
    // Here currentResource is still null. showResource runs only so the loading view is hidden.
    showResource(currentResource);
  }

  public void setOnDynamicStickerChangeListenter(StickerChangeListener changeListenter) {
    this.changeListener = changeListenter;
  }

  public StickerChangeListener getOnDynamicStickerChangeListenter() {
    return changeListener;
  }

  public ImageDynamicStickerBean getCurrentImageDynamicStickerBean() {
    return selectedSticker;
  }

  @Override
  public void onCleared() {
    // Cleared even without a listener, but the listener call and the unused event need one.
    selectedSticker = null;
    if (changeListener != null) {
      changeListener.onStickerCleared();

      EventBus.getDefault().post(new StickerUsedEvent("pkg_name_for_unused"));
    }
  }

  @Override
  public void onStickerSelected(ImageDynamicStickerBean data) {
    if (data == null) {
      return;
    }

    selectedSticker = data;
    // A local record means the sticker is parsed or repaired; no record means it must be
    // downloaded.
    PageRecord record = LocalResManager.getInstance()
        .getDynamicSticker(data.stickerId);
    if (record != null) {
      applyLocalSticker(data, record);
    } else {
      downloadSticker(data);
    }
  }

  @Override
  public String getSelectedPkgName() {
    if (selectedSticker != null) {
      return selectedSticker.stickerId;
    }
    return null;
  }

  private void downloadSticker(ImageDynamicStickerBean bean) {
    // When offline, only a toast is shown and selectedSticker keeps the new pick.
    if (NetworkChecker.isNetworkAvailable(getContext())) {
      // The task id comes from the hashed download URL, so the same URL always maps to the same
      // task.
      String taskId = ResDownloadManager.toHashedName(bean.downloadUrl);
      DownloadTask task = DLDownLoadManager.getInstance().getTask(taskId);

      // Nothing is enqueued while a task for the same URL is running, so repeated taps during a
      // download do nothing.
      if (task == null || !task.isRunning()) {
        // 更新当前项
        if (changeListener != null) {
          changeListener.onStickerChanged(bean);
        }

        // 请求资源云端下载
        ResDownloadManager.getInstance()
            .enqueueDownload(LocalResManager.ResType.DYNAMIC_STICKER, bean.downloadUrl, bean.stickerId, null);
      }
    } else {
      Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
    }
  }

  private void applyLocalSticker(ImageDynamicStickerBean bean, PageRecord record) {
    // An invalid record is deleted and the sticker re-requested. downloadSticker never calls back
    // into this method, so this can't loop.
    if (record.getStickerInfo().isValid()) {
      if (changeListener != null) {

        String pkg = bean.stickerId;
        changeListener.onStickerParsed(new StickerFileParser(record.getPath()));

        EventBus.getDefault().post(new StickerUsedEvent(pkg));
      }
    } else {
      // 存在本地记录，但还未安装或者安装失败，因此直接从本地记录里删除并重新下载
      LocalResManager.getInstance().deleteDynamicSticker(record);
      downloadSticker(bean);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(OnStoreResEvent event) {
    if (event == null) {
      return;
    }

    if (event.getResType() == LocalResManager.ResType.DYNAMIC_STICKER) {

      if (event.getEventType() == OnStoreResEvent.EventType.ADD) {
        // Only an ADD whose id equals the current selection is applied. A download that finishes
        // after the user picked another sticker is ignored.
        if (selectedSticker != null && !TextUtils.isEmpty(selectedSticker.stickerId) &&
            selectedSticker.stickerId.equals(event.getResId())) {
          PageRecord record = LocalResManager.getInstance().getDynamicSticker(event.getResId());
          if (record != null && changeListener != null) {
            // The event carries the record's name here, while applyLocalSticker uses the bean's
            // stickerId.
            String pkg = record.getName();
            changeListener.onStickerParsed(new StickerFileParser(record.getPath()));
            EventBus.getDefault().post(new StickerUsedEvent(pkg));
          }
        }
      }
    }
  }

  public synchronized void selectByPkgName(String pkgName) {
    // Null or empty becomes the unused marker, so a clear request can also be held as pending. For
    // example, null before any groups exist is stored, then replayed as the marker, turned back
    // into null, and clears the sticker.
    if (TextUtils.isEmpty(pkgName)) {
      pkgName = "pkg_name_for_unused";
    }
    if (categories == null || categories.size() == 0) {
      selectionPending = true;
      pendingPkgName = pkgName;
      return;
    }
    selectionPending = false;
    pendingPkgName = null;
    if ("pkg_name_for_unused".equals(pkgName)) {
      pkgName = null;
    }
    if (pkgName != null) {
      PageRecord record = LocalResManager.getInstance().getDynamicSticker(pkgName);
      if (record != null) {
        if (record.getStickerInfo().isValid()) {
          // A valid local record is rebuilt into a bean from its own parsed file, with null as the
          // second argument.
          selectedSticker = new ImageDynamicStickerBean(new StickerFileParser(record.getPath()), null);
          applyLocalSticker(selectedSticker, record);
          return;
        } else {
          // An invalid record is only deleted here, not re-downloaded; control falls through to
          // the clear below.
          LocalResManager.getInstance().deleteDynamicSticker(record);
        }
      } else if (categories != null && categories.size() > 0) {
        // Groups are searched in order and the first one whose itemsById holds the id wins.
        for (StickerGroup group : categories) {
          ImageDynamicStickerBean sticker = group.itemsById.get(pkgName);
          if (sticker != null) {
            // 请求下载
            selectedSticker = sticker;
            downloadSticker(selectedSticker);
            return;
          }
        }
      }
    }

    // Reached for the unused marker, an invalid record, or an id found in no group.
    selectedSticker = null;

    if (changeListener != null) {
      changeListener.onStickerCleared();
      EventBus.getDefault().post(new StickerUsedEvent("pkg_name_for_unused"));
    }
  }

  public interface StickerChangeListener {

    void onStickerCleared();

    void onStickerParsed(StickerFileParser stickerFileParser);

    void onStickerChanged(ImageDynamicStickerBean bean);
  }
}
