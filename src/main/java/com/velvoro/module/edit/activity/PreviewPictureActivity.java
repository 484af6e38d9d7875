/*
 * Shows a swipeable pager of media from the chosen item's folder, or from every folder when opened
 * as root albums, with a position title and buttons for camera, back, delete, share and edit.
 * start packs the item and the root flag into the intent. onCreate and the permission callback
 * both call loadMedia, which queries the list off the main thread, finds the chosen item's index
 * and posts setupViewPager to the main handler. mediaList, currentIndex and currentMedia are
 * shared by the page callbacks, the click handlers and deleteCurrent, which keep them in step.
 */
package com.velvoro.module.edit.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.base.PermissionBaseActivity;
import com.green.utils.ThreadUtils;
import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.view.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import photo.editor.pro.selfie.R;

import unnamed.AlertDialogBuilder;
import unnamed.ButtonCallback;
import unnamed.MediaLoader;
import unnamed.MediaPagerAdapter;
import unnamed.ShareHelper;
import unnamed.StatsReporter;

public class PreviewPictureActivity extends PermissionBaseActivity 
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    
    private ViewPagerFixed viewPager;
    private MediaPagerAdapter adapter;
    private TextView titleView;
    private ImageView cameraButton;
    private ImageView backButton, deleteButton, shareButton, editButton;
    
    private MediaBean currentMedia;
    private List<MediaBean> mediaList;
    private int currentIndex = 0;
    
    /**
     * When asRootAlbums is true, loadMedia queries with a null folder instead of the item's parent
     * folder.
     */
    public static void start(Context context, MediaBean mediaBean, boolean asRootAlbums) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.putExtra("key_media_bean", mediaBean);
        intent.putExtra("key_is_root_albums", asRootAlbums);
        
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_picture_preview);
        // Must run before loadMedia, because setupViewPager and updateTitle use the views found
        // here.
        initViews();

        loadMedia(getIntent());
    }

    @NonNull
    @Override
    protected List<String> requiredPermissions() {
        // The only permission handed to the base class for checking.
        List<String> need = new ArrayList<>();
        need.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        
        return need;
    }

    @Override
    protected void onPermissionGranted(boolean granted) {
        // Reloads whatever the granted flag says, so the list is queried again after the
        // permission step.
        loadMedia(getIntent());
    }

    private void initViews() {
        viewPager = findViewById(R.id.photo_preview_vp);
        titleView = findViewById(R.id.photo_preview_title);
        cameraButton = findViewById(R.id.photo_preview_camera);
        backButton = findViewById(R.id.photo_preview_back);
        
        deleteButton = findViewById(R.id.photo_preview_delete);
        shareButton = findViewById(R.id.photo_preview_share);
        editButton = findViewById(R.id.photo_preview_edit);

        viewPager.addOnPageChangeListener(this);
        cameraButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    private void loadMedia(final Intent intent) {
        if (intent == null) {
            return;
        }

        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {

                MediaBean selectMediaBean = intent.getParcelableExtra("key_media_bean");
                String parentDir = null;
                // parentDir stays null when the root flag is set, when no item was passed, or when
                // the item's path is empty.
                if (!intent.getBooleanExtra("key_is_root_albums", false)
                        && selectMediaBean != null
                        && !TextUtils.isEmpty(selectMediaBean.path)) {
                    parentDir = new File(selectMediaBean.path).getParent();
                }

                mediaList = MediaLoader.queryByDir(
                        getApplicationContext(), parentDir);

                // An empty result returns before anything is posted, so the pager keeps no adapter
                // and the title is not set.
                if (mediaList == null || mediaList.size() == 0) {
                    return;
                }

                // Matching uses MediaBean.equals. If no entry matches, currentIndex keeps its old
                // value, initially 0, and currentMedia is the entry shown at that index.
                if (selectMediaBean != null) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (mediaList.get(i).equals(selectMediaBean)) {
                            currentIndex = i;
                            break;
                        }
                    }

                    currentMedia = mediaList.get(currentIndex);
                } else {
                    currentMedia = mediaList.get(currentIndex);
                }

                // Adapter and view changes go through the main handler because this code runs on a
                // background thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupViewPager();
                    }
                });
            }
        });
    }

    /**
     * Builds a fresh adapter over the shared list, then jumps to the chosen index and shows its
     * title.
     */
    private void setupViewPager() {
        adapter = new MediaPagerAdapter(this);
        adapter.setMediaList(mediaList);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        updateTitle(currentIndex);
    }

    /**
     * Position is zero-based, so position 2 in a list of 5 shows "3/5".
     */
    private void updateTitle(int position) {
        if (mediaList == null) {
            return;
        }
        
        titleView.setText(String.format(Locale.getDefault(), "%d/%d",
                position + 1, mediaList.size()));
    }


    @Override
    public String getPageName() {
        return "photo";
    }

    @Override
    protected int permissionTipResId() {
        return R.string.tips_of_preview_permission;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // The title is updated first. Then the index and current item follow the page the user
        // swiped to.
        updateTitle(position);

        currentIndex = position;
        if (mediaList != null) {
            currentMedia = mediaList.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Share and edit do nothing while currentMedia is null,
        // which is the case before a load succeeds.
        if (v == cameraButton) {
            PreviewActivity.start(this);
            StatsReporter.reportCameraClick();
        } else if (v == backButton) {
            onBackPressed();
        } else if (v == deleteButton) {
            confirmDelete();
        } else if (v == shareButton) {
            if (currentMedia != null) {
                ShareHelper.INSTANCE.share(this, 
                        currentMedia.uri, getString(R.string.share_desc));
                StatsReporter.reportShareClick();
            }
        } else if (v == editButton) {
            if (currentMedia != null) {
                EditPhotoActivity.launch(PreviewPictureActivity.this, currentMedia);
                StatsReporter.reportEditClick();
            }
        }
    }

    private void confirmDelete() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.dialog_title);
        dialogBuilder.setMessage(R.string.preview_delete_dialog_content);
        // The negative button gets no callback, so "no" only closes the dialog.
        dialogBuilder.setNegativeButton(R.string.dialog_btn_no, null);
        dialogBuilder.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
            @Override
            public Object invoke(Object o) {
                // The dialog passes its argument as an Object, and it is cast to View here.
                return onDeleteClick((View) o);
            }

            public Unit onDeleteClick(View view) {
                deleteCurrent();
                StatsReporter.reportDeleteClick();
                return null;
            }
        });
        
        dialogBuilder.show();
    }

    /**
     * The index steps back after removal. With 3 items at index 2, index 1 is shown next. With 3
     * items at index 0, it becomes -1 and is reset to 0, showing the new first item. When the last
     * remaining item is deleted, the index stays -1, the view block is skipped and the activity
     * finishes.
     */
    private void deleteCurrent() {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        
        // The item is taken out of the shared list first, and that removed item is what gets
        // deleted from storage.
        MediaLoader.deleteMedia(PreviewPictureActivity.this,
                mediaList.remove(currentIndex));

        adapter.setMediaList(mediaList);
        currentIndex--;
        if (currentIndex < 0 && mediaList.size() > 0) {
            currentIndex = 0;
        }

        if (currentIndex >= 0) {
            currentMedia = mediaList.get(currentIndex);
            viewPager.setCurrentItem(currentIndex);
            updateTitle(currentIndex);
        }

        if (mediaList.size() == 0) {
            finish();
        }
    }
}
