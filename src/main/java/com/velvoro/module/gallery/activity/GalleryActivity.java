/*
 * Lets the user pick photos from the device gallery and routes each pick by the mode set in the
 * launching intent. A pick can be returned as an activity result, collected into a multi-photo
 * selection for a collage or template, sent to the editor with a chosen function, or opened in a
 * preview. The static launchers build those intents, and several of them first show an
 * interstitial ad when one is ready, starting the gallery from the ad's completion action.
 * handleIntent reads the mode flags on create and on each new intent, and the GalleryFragments
 * report albums and photos back through onAlbumSelected and onPhotoSelected. selectedList is the
 * one shared selection: the bottom strip's adapter shows it, taps on the strip remove from it,
 * notifySelectionChanged tells the fragments after each change, and a result from the collage
 * screen replaces its contents.
 */
package com.velvoro.module.gallery.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.green.base.PermissionBaseActivity;
import com.green.utils.SpanUtils;
import com.velvoro.module.camera.activity.PreviewActivity;
import com.velvoro.module.collage.activity.CollageActivity;
import com.velvoro.module.db.ResourceRecord;
import com.velvoro.module.edit.activity.EditPhotoActivity;
import com.velvoro.module.edit.activity.PreviewPictureActivity;
import com.velvoro.module.edit.bean.MediaBean;
import com.velvoro.module.edit.bean.MediaItem;
import com.velvoro.module.gallery.view.GalleryFragment;
import com.velvoro.module.store.LocalResManager;
import com.velvoro.module.store.activity.StoreActivity;
import com.velvoro.module.template.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import photo.editor.pro.selfie.R;

import unnamed.ActionWithAd;
import unnamed.AdManager;
import unnamed.AlertDialogBuilder;
import unnamed.BaseListAdapter;
import unnamed.ButtonCallback;
import unnamed.EventTracker;
import unnamed.GalleryPagerAdapter;
import unnamed.SelectedMediaAdapter;
import unnamed.StatsReporter;

/**
 * Acts as the click listener for the back, camera and Ok buttons, and as the listener the tab and
 * sub-album fragments report album and photo picks to.
 */
public class GalleryActivity extends PermissionBaseActivity implements View.OnClickListener, GalleryFragment.OnMediaSelectListener {

    // tab顺序
    public static final int[] tabTypes = new int[]{
            0,
            1,
    };

    /**
     * Returns true only when the ad manager reports ad id 1089 ready for this activity, so the
     * ad-gated launchers below fall back to a direct start when nothing has loaded.
     */
    private static boolean shouldShowInterstitial(Activity activity) {
        return AdManager.getInstance().isAdReady(1089, activity);
    }

    /**
     * A direct start happens when withAd is false or no ad is ready; otherwise the same start is
     * wrapped in an ActionWithAd and runs from showAd, after the interstitial. Both paths add
     * FLAG_ACTIVITY_CLEAR_TOP and carry no extras, so handleIntent later reads every mode flag as
     * false.
     */
    public static void startWithAd(Activity activity, boolean withAd) {
        if (!withAd || !shouldShowInterstitial(activity)) {
            Intent intent = new Intent(activity, GalleryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            AdManager.getInstance().showAd(1089,
                    new ActionWithAd(new ActionWithAd.AdAction() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(activity, GalleryActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }, 1089));
        }
    }

    /**
     * Unlike the other ad-gated launchers, this one adds no CLEAR_TOP flag. The function id
     * travels as the edit_func extra, which makes onPhotoSelected open the editor directly when no
     * other mode flag is set.
     */
    public static void startForEditFunc(Activity activity, int editFunc) {
        if (shouldShowInterstitial(activity)) {
            AdManager.getInstance().showAd(1089,
                    new ActionWithAd(new ActionWithAd.AdAction() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(activity, GalleryActivity.class);
                            intent.putExtra("edit_func", editFunc);
                            activity.startActivity(intent);
                        }
                    }, 1089));
        } else {
            Intent intent = new Intent(activity, GalleryActivity.class);
            intent.putExtra("edit_func", editFunc);
            activity.startActivity(intent);
        }
    }

    /**
     * 拼图启动
     */
    public static void startForCollage(Activity activity, ArrayList<MediaBean> selectPaths) {
        // is_collage turns on the selection strip with its 12-photo cap. Photos already chosen
        // travel as select_path_list and prefill the strip in handleIntent; a null list leaves the
        // current selection as it is.
        if (shouldShowInterstitial(activity)) {
            AdManager.getInstance().showAd(1089,
                    new ActionWithAd(new ActionWithAd.AdAction() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(activity, GalleryActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("is_collage", true);
                            intent.putParcelableArrayListExtra("select_path_list", selectPaths);
                            activity.startActivity(intent);
                        }
                    }, 1089));
        } else {
            Intent intent = new Intent(activity, GalleryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_collage", true);
            intent.putParcelableArrayListExtra("select_path_list", selectPaths);
            activity.startActivity(intent);
        }
    }

    /**
     * 为拼图请求图片
     */
    public static void startForCollageResult(Activity activity, int requestCode) {
        // is_for_collage is a result mode: onPhotoSelected returns the first tapped photo under
        // change_media_bean with RESULT_OK and finishes, instead of collecting a selection.
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("is_for_collage", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 微拼启动
     */
    public static void startForTemplate(Activity activity, @NonNull String pkgName, ArrayList<MediaBean> list) {
        // Passes finish as false, so the calling activity stays in the back stack.
        startForTemplateAndFinish(activity, pkgName, list, false);
    }

    /**
     * 微拼启动
     */
    public static void startForTemplateAndFinish(final Activity activity, @NonNull final String pkgName, final ArrayList<MediaBean> selectPaths, final boolean finish) {
        // With is_template and the package name, handleIntent looks up the template and caps the
        // selection at its picture count. When finish is true the caller is closed straight after
        // the start, on whichever of the two paths runs.
        if (shouldShowInterstitial(activity)) {
            AdManager.getInstance().showAd(1089,
                    new ActionWithAd(new ActionWithAd.AdAction() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(activity, GalleryActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("is_template", true);
                            intent.putExtra("data_template_pkg_name", pkgName);
                            intent.putParcelableArrayListExtra("select_path_list", selectPaths);
                            activity.startActivity(intent);
                            if (finish) {
                                activity.finish();
                            }
                        }
                    }, 1089));
        } else {
            Intent intent = new Intent(activity, GalleryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_template", true);
            intent.putExtra("data_template_pkg_name", pkgName);
            intent.putParcelableArrayListExtra("select_path_list", selectPaths);
            activity.startActivity(intent);
            if (finish) {
                activity.finish();
            }
        }
    }

    /**
     * 微拼更换图片请求
     */
    public static void startForTemplateChangeResult(Activity activity, int requestCode) {
        // Returns a single photo the same way as the collage request, but isTemplateMode reports
        // true, so the page is recorded as gallery_template.
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("is_for_template_change", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 添加图片请求
     */
    public static void startForAddResult(Activity activity, int requestCode) {
        // is_for_add counts as collage mode, and onPhotoSelected answers it exactly like
        // is_for_collage.
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("is_for_add", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String buildRouterUrl(int editFunc, String editFuncData) {
        return "router://camera-selfie/Gallery?edit_func=" + editFunc + "&edit_func_data=" + editFuncData + "&";
    }

    /**
     * Holds the tab layout, camera button and pager; it is made INVISIBLE while a sub-album is
     * open, and onBackPressed uses its isShown to decide what back does.
     */
    private Group topGroup;
    private Group subGroup;
    private SlidingTabLayout tabLayout;
    private ImageView backButton;
    private ImageView cameraButton;
    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    private TextView subTitle;
    // 选图后进入编辑的功能
    private int editFunc;
    /**
     * Assigned only in parseUriData, so it is not set when the function arrives as an edit_func
     * extra.
     */
    private String editFuncData;
    // 是否启动拼图
    private boolean isCollage;
    // 拼图请求图片
    private boolean isForCollage;
    // 添加图片请求
    private boolean isForAdd;
    // 是否启动微拼
    private boolean isTemplate;
    // 微拼更换
    private boolean isTemplateChange;
    // 用于处理 ACTION_GET_CONTENT/ACTION_PICK 的标记位
    private boolean isGetContent;
    // 进入子专辑
    private GalleryFragment subAlbumsFragment;

    /**
     * Bottom panel with the selection strip, counter and Ok button; visible only when launched
     * with is_collage or is_template.
     */
    private View mediaSelectContent;
    private RecyclerView selectedRecyclerView;
    private View selectOk;
    private TextView selectCountTips;
    private TextView selectCountTipsLeft;
    private SelectedMediaAdapter selectedAdapter;
    /**
     * Shared by reference with SelectedMediaAdapter and returned by getSelectedMedia. It is only
     * cleared and refilled, never reassigned, so every holder keeps seeing the current items.
     */
    private ArrayList<MediaBean> selectedList = new ArrayList<>();
    private String templatePkgName;
    /**
     * Picture count of the launched template: onPhotoSelected stops adding at this size, and the
     * Ok button needs exactly this many.
     */
    private int templateMaxCount;
    /**
     * Created lazily the first time the template turns out invalid, then reused; onDestroy
     * dismisses it and drops it.
     */
    private AlertDialogBuilder dialog;

    /**
     * A tap in the selection strip removes that photo. Clicks are disabled while a removal runs;
     * with an item animator they come back after twice its remove duration, which is 2 × 200 ms =
     * 400 ms with the animator from initSelectedList.
     */
    private BaseListAdapter.OnItemClickListener itemClickListener = new BaseListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            if (!selectedAdapter.isClickEnabled()) {
                return;
            }
            if (selectedList != null) {
                selectedAdapter.setClickEnabled(false);
                synchronized (selectedList) {
                    MediaBean mediaBean = null;
                    try {
                        // A position that no longer maps to an item throws here; the exception is
                        // swallowed and handled like a null item, which re-enables clicks and
                        // ignores the tap.
                        mediaBean = selectedAdapter.getItem(position);
                    } catch (Exception ignore) {

                    }
                    if (mediaBean == null) {
                        selectedAdapter.setClickEnabled(true);
                        return;
                    }
                    // The fragments are told about the bean before it leaves the strip, so their
                    // grids can update its mark.
                    notifySelectionChanged(mediaBean);
                    if (selectedRecyclerView.getItemAnimator() != null) {
                        selectedAdapter.removeItem(position);
                        selectedRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectedAdapter.setClickEnabled(true);
                            }
                        }, selectedRecyclerView.getItemAnimator().getRemoveDuration() * 2);
                    } else {
                        selectedAdapter.removeItem(position);
                        selectedAdapter.setClickEnabled(true);
                    }
                    refreshSelectState();
                }
                // The analytics event is sent after the lock is released and depends on the mode;
                // a tap outside collage and template modes sends nothing.
                if (isCollageMode()) {
                    EventTracker.event("gallery_collage_delete_c").send();
                } else if (isTemplateMode()) {
                    EventTracker.event("gallery_template_delete_c").send();
                }
            }

        }
    };

    /**
     * True for the collage launch and for both single-photo collage requests, is_for_collage and
     * is_for_add.
     */
    public boolean isCollageMode() {
        return isCollage || isForCollage || isForAdd;
    }

    /**
     * True for the template launch and for the template photo-change request.
     */
    public boolean isTemplateMode() {
        return isTemplate || isTemplateChange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class sets skipLifecycle, no layout is inflated and no view fields are
        // assigned, which is why the other overrides check the same flag before touching views.
        if (skipLifecycle) {
            return;
        }
        // initTopViews must run before handleIntent, which shows or hides the selection panel and
        // writes its texts and counter.
        setContentView(R.layout.activity_gallery);
        initTopViews();
        handleIntent(getIntent());
        initTabs();
        initSubGroup();
        initAd();
    }

    private void initTopViews() {
        mediaSelectContent = findViewById(R.id.media_select_content);
        mediaSelectContent.setClickable(true);//只是为了阻止事件穿透
        mediaSelectContent.setFocusable(true);
        selectedRecyclerView = findViewById(R.id.selected_content_recycler_view);
        selectOk = findViewById(R.id.select_ok);
        selectCountTipsLeft = findViewById(R.id.select_count_tips_left);
        selectCountTips = findViewById(R.id.select_count_tips);
        // Only the Ok button is wired here; initTabs wires the back and camera buttons.
        selectOk.setOnClickListener(this);
    }

    @Override
    protected int permissionTipResId() {
        return R.string.tips_of_gallery_permission;
    }

    @NonNull
    @Override
    protected List<String> requiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    protected void onPermissionGranted(boolean permissionGranted) {
        // Once the permission is granted, the pager is refreshed so its fragments load their
        // media; refused, nothing may query the media store.
        if (permissionGranted && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Reset on every intent, so a later intent without a pick action does not keep the result
        // behaviour of an earlier one.
        isGetContent = false;
        if (TextUtils.equals(action, Intent.ACTION_GET_CONTENT) || TextUtils.equals(action, Intent.ACTION_PICK)) {
            isGetContent = true;
        }
        // An explicit edit_func extra takes priority; only when it is absent (-1) is the intent's
        // data URI parsed, for example one built by buildRouterUrl.
        editFunc = intent.getIntExtra("edit_func", -1);
        if (editFunc == -1) {
            parseUriData(intent);
        }
        // Each flag is read again with false as its default, so an intent that sets none returns
        // the gallery to plain browsing.
        isCollage = intent.getBooleanExtra("is_collage", false);
        isForCollage = intent.getBooleanExtra("is_for_collage", false);
        isForAdd = intent.getBooleanExtra("is_for_add", false);
        isTemplate = intent.getBooleanExtra("is_template", false);
        isTemplateChange = intent.getBooleanExtra("is_for_template_change", false);
        // Template mode needs a non-empty package name, a known template and a picture count above
        // zero; otherwise finish() is called, but the rest of handleIntent still runs this time.
        // For example, a template with 4 pictures sets templateMaxCount to 4.
        if (isTemplate) {
            templatePkgName = intent.getStringExtra("data_template_pkg_name");
            if (!TextUtils.isEmpty(templatePkgName)) {
                ResourceRecord record = LocalResManager.getInstance().getTemplate(templatePkgName);
                if (record != null) {
                    templateMaxCount = record.getResource().getPictureCount();
                    if (templateMaxCount <= 0) {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }

        // The selection is replaced only when the extra is present; an intent without it keeps the
        // current list. It is refilled in place, so the strip's adapter and the fragments keep
        // sharing the same list object.
        ArrayList<MediaBean> received = intent.getParcelableArrayListExtra("select_path_list");
        if (received != null) {
            received = new ArrayList<>(received);
            selectedList.clear();
            selectedList.addAll(received);
            if (selectedAdapter != null) {
                selectedAdapter.notifyDataSetChanged();
            }
        }

        // Only the two multi-select launches show the panel; the single-photo result modes hide
        // it. The template tip is built in three spans, with the count shown in a separate colour,
        // for example " 4 ".
        if (isCollage || isTemplate) {
            mediaSelectContent.setVisibility(View.VISIBLE);
            if (isCollage) {
                selectCountTipsLeft.setText(getString(R.string.gallery_select_tips_1));
            } else if (isTemplate) {
                selectCountTipsLeft.setText(new SpanUtils().append(getString(R.string.gallery_select_tips_2))
                        .setForegroundColor(Color.parseColor("#333333"))
                        .append(" " + String.valueOf(templateMaxCount) + " ")
                        .setForegroundColor(Color.parseColor("#ff6671"))
                        .append(getString(R.string.gallery_select_tips_3))
                        .setForegroundColor(Color.parseColor("#333333")).create());
            }
            // initSelectedList builds the adapter only once, so later intents reuse the same
            // strip.
            initSelectedList();
            refreshSelectState();
        } else {
            mediaSelectContent.setVisibility(View.GONE);
        }

        // 统计
        if (isCollageMode()) {
            pageTracker.record("gallery_collage");
        }
        if (isTemplateMode()) {
            pageTracker.record("gallery_template");
        }
    }

    /**
     * The counter always shows the list size. The Ok background looks active for any non-empty
     * collage selection, but in template mode only when the size equals templateMaxCount, so 3 of
     * 4 stays grey. Only the look changes here; onClick does its own checks.
     */
    private void refreshSelectState() {
        selectCountTips.setText(String.format(getString(R.string.gallery_select_tips_4), String.valueOf(selectedList.size())));
        if (selectedList.size() > 0) {
            if (isTemplateMode()) {
                if (selectedList.size() == templateMaxCount) {
                    selectOk.setBackgroundResource(R.drawable.btn_collage_ok);
                } else {
                    selectOk.setBackgroundResource(R.drawable.btn_collage_choice_grey);
                }
            } else {
                selectOk.setBackgroundResource(R.drawable.btn_collage_ok);
            }
        } else {
            selectOk.setBackgroundResource(R.drawable.btn_collage_choice_grey);
        }

    }

    /**
     * Builds the horizontal strip once per activity. The 200 ms remove duration also sets how long
     * itemClickListener keeps clicks locked.
     */
    private void initSelectedList() {
        if (isCollage || isTemplate) {
            if (selectedAdapter == null) {
                selectedAdapter = new SelectedMediaAdapter(this, selectedList);
                selectedAdapter.setOnItemClickListener(itemClickListener);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                selectedRecyclerView.setLayoutManager(manager);
                selectedRecyclerView.setAdapter(selectedAdapter);
                DefaultItemAnimator animator = new DefaultItemAnimator();
                animator.setAddDuration(200);
                animator.setRemoveDuration(200);
                selectedRecyclerView.setItemAnimator(animator);
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so callers see later changes and their own changes
     * reach the strip's list.
     */
    public List<MediaBean> getSelectedMedia() {
        return selectedList;
    }

    /**
     * A missing edit_func parameter makes parseInt throw, and so does a non-numeric one; either
     * way editFunc goes back to -1 and editFuncData is not assigned.
     */
    private void parseUriData(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        try {
            editFunc = Integer.parseInt(uri.getQueryParameter("edit_func"));
            editFuncData = uri.getQueryParameter("edit_func_data");
        } catch (Exception ignore) {
            editFunc = -1;
        }
    }

    /**
     * Creates one GalleryFragment for each entry in tabTypes (0 and 1), with no album label, each
     * reporting its picks to this activity.
     */
    private void initTabs() {
        topGroup = findViewById(R.id.gallery_top_group);
        // Linking the tab layout, camera and pager to one Group lets showSubAlbums and
        // hideSubAlbums switch them together; the back button is not in the group and stays
        // visible.
        topGroup.setReferencedIds(new int[]{
                R.id.gallery_tab_layout,
                R.id.gallery_camera,
                R.id.gallery_view_pager,
        });

        tabLayout = findViewById(R.id.gallery_tab_layout);
        backButton = findViewById(R.id.gallery_back);
        backButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.gallery_camera);
        cameraButton.setOnClickListener(this);

        viewPager = findViewById(R.id.gallery_view_pager);
        List<GalleryFragment> fragments = new ArrayList<>(2);
        for (int tabType : tabTypes) {
            GalleryFragment fragment = GalleryFragment.newInstance(tabType, null);
            fragment.setOnMediaSelectListener(this);
            fragments.add(fragment);
        }
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);
    }

    /**
     * The sub-album title and container form a second group that starts hidden and is shown only
     * while an album is open.
     */
    private void initSubGroup() {
        subGroup = findViewById(R.id.gallery_sub_group);
        subGroup.setReferencedIds(new int[]{
                R.id.gallery_sub_title,
                R.id.gallery_sub_container,
        });
        subGroup.setVisibility(View.GONE);
        subTitle = findViewById(R.id.gallery_sub_title);
    }

    private void initAd() {
        ViewGroup container = findViewById(com.orange.integral.R.id.ad_container);
        // Shows banner id 1003 in the ad container, entering with the ad_translate animation.
        AdManager.getInstance().showBanner(1003, container, R.anim.ad_translate);
    }

    /**
     * Each opened album gets a new fragment of type 0 with the album's label, added under
     * "tag_sub_albums", the tag hideSubAlbums uses to find it. Keeping it in subAlbumsFragment
     * lets selection changes reach it as well.
     */
    private void showSubAlbums(MediaItem item) {
        if (item == null) {
            return;
        }
        subGroup.setVisibility(View.VISIBLE);
        topGroup.setVisibility(View.INVISIBLE);

        subTitle.setText(item.getName());
        subAlbumsFragment = GalleryFragment.newInstance(0, item.getLabel());
        subAlbumsFragment.setOnMediaSelectListener(this);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.gallery_sub_container, subAlbumsFragment, "tag_sub_albums")
                .commit();
    }

    /**
     * Visibility is restored first; if nothing is found under the tag, that is all the method
     * does.
     */
    private void hideSubAlbums() {
        subGroup.setVisibility(View.GONE);
        topGroup.setVisibility(View.VISIBLE);

        Fragment subFragment = getSupportFragmentManager().findFragmentByTag("tag_sub_albums");
        if (subFragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().
                remove(subFragment)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (skipLifecycle) {
            return;
        }
        // Applies the new intent's mode flags and selection to the existing tabs; the fragments
        // are not recreated.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (skipLifecycle) {
            return;
        }
        // While a sub-album covers the tabs, back closes the album instead of the activity.
        if (topGroup.isShown()) {
            super.onBackPressed();
        } else {
            hideSubAlbums();
        }
    }

    @Override
    public void onAlbumSelected(MediaItem item) {
        showSubAlbums(item);
    }

    /**
     * Checks run in priority order: a get-content or pick request first, then the single-photo
     * result requests, then multi-select, then the editor with a function, and otherwise a
     * preview. A get-content caller receives the launching intent back, with its data set to the
     * photo's uri.
     */
    @Override
    public void onPhotoSelected(MediaBean item, boolean fromAlbum, int position) {
        if (isGetContent) {
            Intent intent = getIntent();
            intent.setData(item.uri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (isForCollage || isForAdd) {
            Intent intent = getIntent();
            intent.putExtra("change_media_bean", item);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (isTemplateChange) {
            Intent intent = getIntent();
            intent.putExtra("change_media_bean", item);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (isCollage || isTemplate) {
            if (isCollage) {
                // A collage holds at most 12 photos; the 13th tap only shows a toast.
                if (selectedList.size() >= 12) {
                    Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_5), "12"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (isTemplate) {
                // Reaching the template size shows the limit tip. A longer list, such as a
                // prefilled selection bigger than the template, shows a different tip and adds
                // nothing.
                if (selectedList.size() == templateMaxCount) {
                    Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_5), String.valueOf(templateMaxCount)), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedList.size() > templateMaxCount) {
                    Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_6), String.valueOf(templateMaxCount)), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A photo without a file path is silently skipped.
            if (item.path == null) {
                return;
            }
            // The photo is appended at the end of the strip, the strip scrolls to it, and then the
            // fragments and the counter are updated.
            selectedAdapter.addItem(selectedList.size(), item);
            selectedRecyclerView.smoothScrollToPosition(selectedList.size() - 1);
            notifySelectionChanged(item);
            refreshSelectState();
        } else if (editFunc != -1) {
            EditPhotoActivity.launchWithFunc(this, item, editFunc, editFuncData);
        } else {
            PreviewPictureActivity.start(this, item, fromAlbum);
        }
    }

    /**
     * The pager adapter forwards the bean to its tab fragments, and the sub-album fragment gets it
     * too once one has been opened. onActivityResult passes null after replacing the whole list.
     */
    private void notifySelectionChanged(MediaBean bean) {
        pagerAdapter.dispatchMedia(bean);
        if (subAlbumsFragment != null) {
            subAlbumsFragment.onMediaUpdated(bean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 matches the CollageActivity.start call in onClick, and the list it sends
        // back replaces the selection. A new adapter replaces the old one, and clicks are enabled
        // explicitly, so a lock left by an unfinished removal does not carry over.
        if (requestCode == 1 && data != null) {
            ArrayList<MediaBean> received = data.getParcelableArrayListExtra("select_path_list");
            if (received != null) {
                selectedList.clear();
                selectedList.addAll(received);
            }
            selectedAdapter = new SelectedMediaAdapter(this, selectedList);
            selectedAdapter.setOnItemClickListener(itemClickListener);
            selectedRecyclerView.setAdapter(selectedAdapter);
            // Scrolls to the last item only when there is more than one.
            if(selectedList.size() > 1) {
                selectedRecyclerView.scrollToPosition(selectedList.size() - 1);
            }
            selectedAdapter.setClickEnabled(true);
            notifySelectionChanged(null);
            refreshSelectState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == cameraButton) {
            PreviewActivity.start(this);
            StatsReporter.reportCameraClick();
        } else if (v == selectOk) {
            // An empty selection makes Ok do nothing, whatever its mode.
            if (selectedList.size() == 0) {
                return;
            }
            if (isCollage) {
                EventTracker.event("gallery_collage_ok_c").put("eb_key1", selectedList.size()).send();
                // Started with request code 1, so the collage screen's returned list comes back
                // through onActivityResult.
                CollageActivity.start(this, selectedList, 1);
            } else if (isTemplate) {
                // Template mode requires exactly templateMaxCount photos; fewer shows a tip and
                // returns.
                if (selectedList.size() != templateMaxCount) {
                    Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_6), String.valueOf(templateMaxCount)), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The template is looked up again at tap time, and its resource must report
                // isValid before the template screen opens.
                ResourceRecord record = LocalResManager.getInstance().getTemplate(templatePkgName);
                if (record != null && record.getResource().isValid()) {
                    EventTracker.event("gallery_template_ok_c").put("eb_key1", templatePkgName).send();
                    TemplateActivity.start(this, selectedList, templatePkgName);
                } else {
                    // For a missing or invalid template, the dialog's No button closes the
                    // gallery; Yes opens the store home screen with the current selection and then
                    // closes the gallery.
                    if (dialog == null) {
                        dialog = new AlertDialogBuilder(this);
                        dialog.setTitle(R.string.dialog_title);
                        dialog.setMessage(R.string.gallery_select_tips_7);
                        dialog.setNegativeButton(R.string.dialog_btn_no, new ButtonCallback() {
                            @Override
                            public Object invoke(Object o) {
                                return handleNegative((View) o);
                            }

                            public Unit handleNegative(View view) {
                                dialog.dismiss();
                                finish();
                                return null;
                            }
                        });
                        dialog.setPositiveButton(R.string.dialog_btn_yes, new ButtonCallback() {
                            @Override
                            public Object invoke(Object o) {
                                return handlePositive((View) o);
                            }

                            public Unit handlePositive(View view) {
                                StoreActivity.launchStore(GalleryActivity.this, StoreActivity.EnterStoreType.HOME, 3, selectedList);
                                dialog.dismiss();
                                finish();
                                return null;
                            }
                        });
                    }
                    // Skips show while the dialog is already up or the activity is finishing, so
                    // repeated Ok taps do not stack dialogs.
                    if (!dialog.isShowing() && !isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skipLifecycle) {
            return;
        }
        // Dismissed here so its window is not left attached to a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public String getPageName() {
        return "gallery";
    }

    /**
     * super is not called, so neither view nor fragment state goes into the bundle, and a
     * recreated activity builds everything again from its intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }
}
