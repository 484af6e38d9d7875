/*
 * Builds a two-row filter picker: a horizontal strip of group titles above a horizontal strip of
 * filter thumbnails, both fed from one flat filter list in which each title stores the index of
 * its group's first filter. setData fills both lists. Thumbnail taps, swipes and title taps all
 * end in selectFilterAt, which moves the checked flag, scrolls the thumbnail strip and reports the
 * choice to FilterCallback. When the thumbnail strip comes to rest, FilterScrollListener maps the
 * centred item back to a title and highlights it. Tapping the already checked adjustable filter
 * toggles a parameter popup, and this view's SeekBar callbacks forward progress to
 * FilterParamListener.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IAdjustFilter;
import com.velvoro.module.camera.bean.FilterGroup;
import com.velvoro.module.camera.bean.FilterItem;
import com.velvoro.module.edit.view.SeekBarHelper;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.AutoFocusTouchHandler;
import unnamed.BaseListAdapter;
import unnamed.EventTracker;
import unnamed.FilterManager;
import unnamed.ViewHolder;

public class ControlPanelFilterView extends LinearLayout
        implements AutoFocusTouchHandler.TouchCallbackListener,
        PanelActionListener,
        SeekBarHelper.SeekBarListener,
        BaseListAdapter.OnItemClickListener {

    private RecyclerView titleRecycler;
    private RecyclerView contentRecycler;
    private LinearLayoutManager contentLayoutManager;
    private LinearLayoutManager titleLayoutManager;

    /**
     * One entry per group plus a leading Original entry at index 0; each entry's firstFilterIndex
     * points into filters.
     */
    private List<FilterTitle> titles;
    /**
     * Flat list of every filter, Original first and then each group's filters in order; the
     * content adapter is built over this list object, so later data refills it in place.
     */
    private List<FilterItem> filters;
    private TitleAdapter titleAdapter;
    private FilterAdapter contentAdapter;

    private FilterScrollListener scrollListener = new FilterScrollListener();

    private FilterParamPopup paramPopup;

    /**
     * Index into titles of the highlighted group; setData resets it to 0, the Original title.
     */
    private int selectedTitleIndex;
    /**
     * Index into filters of the checked filter; setData resets it to 0, matching the Original item
     * it marks as checked.
     */
    private int selectedIndex;
    
    private FilterCallback callback;

    public enum FilterPosition {
        CAMERA,
        EDIT,
        COLLAGE_BASE,
        COLLAGE_SINGLE_PICTURE
    }

    /**
     * Picks which analytics event ids the shop, group and slide events use; the default is the
     * camera variant.
     */
    private FilterPosition position = FilterPosition.CAMERA;

    public void setPosition(FilterPosition position) {
        this.position = position;
    }

    private ImageView storeImage;

    private String selectedTitleKey;

    /**
     * Last filter reported through FilterCallback; it starts as the shared Original item and
     * setData resets it to that item.
     */
    private FilterItem currentFilter = FilterManager.originalFilter;

    private FilterParamListener paramListener;

    public ControlPanelFilterView(Context context) {
        this(context, null);
    }

    public ControlPanelFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_camera_panel_filter_view, this);

        titleRecycler = findViewById(R.id.rv_filter_title);
        titleLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        titleRecycler.setLayoutManager(titleLayoutManager);

        contentRecycler = findViewById(R.id.rv_filter_content);
        // The centring manager makes smoothScrollToPosition bring the chosen thumbnail to the
        // middle of the strip.
        contentLayoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        contentLayoutManager.setItemPrefetchEnabled(false);
        contentRecycler.setLayoutManager(contentLayoutManager);
        // Title highlighting follows the thumbnail strip through this listener once a scroll
        // settles.
        contentRecycler.addOnScrollListener(scrollListener);

        storeImage = findViewById(R.id.store_img);
        storeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event id depends on where the panel is hosted; COLLAGE_SINGLE_PICTURE is the
                // only value that reaches the final else.
                String eid;
                if (position == FilterPosition.CAMERA) {
                    eid = "camera_filter_shop_c";
                } else if (position == FilterPosition.EDIT) {
                    eid = "filter_shop_c";
                } else if (position == FilterPosition.COLLAGE_BASE) {
                    eid = "collage_filter_shop_c";
                } else {
                    eid = "collage_single_filter_shop_c";
                }
                // Logs the active filter's name, or Original when currentFilter is null, before
                // passing the click to the callback.
                EventTracker.event(eid)
                        .put("eb_key1", currentFilter == null ? "Original" : currentFilter.name)
                        .send();

                if (callback != null) {
                    callback.onShopClicked();
                }
            }
        });
    }

    /**
     * Matches against FilterTitle.key, which setData fills from each group's packageId. The
     * Original title has a null key, so a non-null key can never select it.
     */
    public void selectTitleByKey(String key) {
        if (key == null)
            return;
        selectedTitleKey = key;
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                if (TextUtils.equals(titles.get(i).key, key)) {
                    final int titleIndex = i;
                    // Posting defers the selection to a later turn of the UI thread's message
                    // queue instead of running it inside this call; each matching title posts its
                    // own selection.
                    contentRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectTitle(titleIndex);
                        }
                    });
                }
            }
        }
    }

    /**
     * Filters are matched by the runtime class name of their GPUImageFilter, so any instance of
     * the same filter class matches, whatever its settings.
     */
    public void selectFilter(GPUImageFilter gpuFilter) {
        if (gpuFilter == null)
            return;
        if (titles != null && filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                GPUImageFilter otherFilter = filters.get(i).filter;
                if (TextUtils.equals(gpuFilter.getClass().getName(), otherFilter.getClass().getName())) {
                    final int index = i;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The bound is checked again when the runnable runs, because setData
                            // may have replaced the list after the post.
                            if (filters != null && index < filters.size()) {
                                selectFilterAt(index);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds both lists and returns the selection to Original. Example: group A with 5 filters
     * and group B with 3 give filters [Original, A1..A5, B1..B3] and titles whose firstFilterIndex
     * values are 0, 1 and 6.
     */
    public void setData(@NonNull List<FilterGroup> list) {
        selectedTitleIndex = 0;
        selectedIndex = 0;

        List<FilterItem> filterList = new ArrayList<>();

        // The previous choice is unchecked before the shared Original item is checked again, so
        // the earlier thumbnail does not stay marked.
        if (currentFilter != null) {
            currentFilter.checked = false;
        }
        currentFilter = FilterManager.originalFilter;
        FilterManager.originalFilter.checked = true;
        filterList.add(FilterManager.originalFilter);
        int size = list.size();
        titles = new ArrayList<>(size + 1);
        titles.add(new FilterTitle("Original", true, 0));

        for (int i = 0; i < size; i++) {
            FilterGroup group = list.get(i);
            FilterTitle title = new FilterTitle(group.title, group.packageId);
            // Read before addAll, so it is the index the group's first filter will take in the
            // flat list.
            title.firstFilterIndex = filterList.size();
            filterList.addAll(group.filters);
            titles.add(title);
        }

        setFilterList(filterList);
        // A new title adapter is created on every call, while the content adapter is created once
        // and reused.
        titleAdapter = new TitleAdapter(getContext(), titles);
        titleRecycler.setAdapter(titleAdapter);
        titleAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int adapterPosition) {
                selectTitle(adapterPosition);
            }
        });
    }

    /**
     * Jumps to a group by scrolling the thumbnails to its first filter and selecting that filter.
     * The title highlight is not set here; selectFilterAt or the scroll listener sets it.
     */
    private void selectTitle(int position) {
        if (position == selectedTitleIndex)
            return;
        // The selectedIndex field is updated by selectFilterAt.
        int firstFilterIndex = titles.get(position).firstFilterIndex;
        // Only the Original title arms the reset flag. When scrolling then settles at the start,
        // the listener highlights title 0 instead of the group nearest the centre.
        scrollListener.setResetPending(position == 0);
        contentAdapter.notifyDataSetChanged();
        contentRecycler.smoothScrollToPosition(firstFilterIndex);
        selectFilterAt(firstFilterIndex);

        String eid;
        if (this.position == FilterPosition.CAMERA) {
            eid = "camera_filter_class_c";
        } else if (this.position == FilterPosition.EDIT) {
            eid = "filter_class_c";
        } else if (this.position == FilterPosition.COLLAGE_BASE) {
            eid = "collage_filter_class_c";
        } else {
            eid = "collage_single_filter_class_c";
        }
        EventTracker.event(eid)
                .put("eb_key1", currentFilter == null ? "Original" : titles.get(position).title)
                .send();
    }

    /**
     * Requires titles to be rebuilt alongside it, because title firstFilterIndex values are
     * offsets into this list.
     */
    private void setFilterList(List<FilterItem> list) {
        if (filters == null) {
            filters = new ArrayList<>(list.size());
        } else {
            filters.clear();
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }
        filters.addAll(list);
        // The adapter is built only once. Later calls refresh it and jump back to the first
        // thumbnail without animation.
        if (contentAdapter == null) {
            contentAdapter = new FilterAdapter(getContext(), filters);
            contentAdapter.setOnItemClickListener(this);
            contentRecycler.setAdapter(contentAdapter);
        } else {
            contentAdapter.notifyDataSetChanged();
            contentRecycler.scrollToPosition(0);
        }
    }

    /**
     * Moves the check mark to itemPosition and reports it. setData must have run first, because
     * filters is indexed at both the new and the current position.
     */
    private void selectFilterAt(int itemPosition) {
        FilterItem curFilter = filters.get(itemPosition);
        FilterItem preFilter = filters.get(selectedIndex);

        // A repeat tap on the checked filter changes nothing else and does not call the callback.
        // It only toggles the parameter popup, and only when that filter implements IAdjustFilter.
        if (itemPosition == selectedIndex) {
            if (curFilter.filter instanceof IAdjustFilter) {
                showParamPopup((IAdjustFilter) curFilter.filter);
            }
            return;
        }

        // A popup opened for the previous filter is closed before the selection moves.
        dismissParamPopup();

        if (selectedIndex >= 0) {
            preFilter.checked = false;
            contentAdapter.notifyItemChanged(selectedIndex);
        }
        curFilter.checked = true;
        contentAdapter.notifyItemChanged(itemPosition);
        selectedIndex = itemPosition;

        // Off-screen target: the strip is refreshed and smooth-scrolled to centre it, and the
        // title row is then synced by the scroll listener once the scroll goes idle.
        if (itemPosition > contentLayoutManager.findLastVisibleItemPosition() ||
                itemPosition < contentLayoutManager.findFirstVisibleItemPosition()) {
            contentAdapter.notifyDataSetChanged();
            contentRecycler.smoothScrollToPosition(itemPosition);
        } else {
            // Visible target: the title row is updated at once, and only when the new filter's
            // titleIndex differs from the previous filter's.
            boolean sameTitle = curFilter.titleIndex == preFilter.titleIndex;

            if (!sameTitle) {
                setSelectedTitle(curFilter.titleIndex);
            }
        }
        // The callback runs before currentFilter is updated, so getCurrentFilter called inside it
        // still returns the previous filter.
        if (callback != null) {
            callback.onFilterSelected(curFilter);
        }

        currentFilter = curFilter;
    }

    /**
     * A second call while the popup is showing closes it. The popup is created on first use and
     * reused afterwards.
     */
    private void showParamPopup(IAdjustFilter filter) {
        if (paramPopup == null) {
            paramPopup = new FilterParamPopup(getContext(), this);
        }
        if (paramPopup.isShowing()) {
            paramPopup.dismiss();
        } else {
            paramPopup.show(this, filter);
        }
    }

    public void dismissParamPopup() {
        if (paramPopup != null && paramPopup.isShowing()) {
            paramPopup.dismiss();
        }
    }

    /**
     * Maps a position in filters to the title of the group containing it. With first indices 0, 1
     * and 6: position 4 first meets 6 and returns 1, position 6 returns 2, and position 9 passes
     * every entry and falls through to the last title, 2.
     */
    private int findTitleIndex(int position) {
        int len = titles.size();
        int i = 0;
        for (; i < len; i++) {
            int index = titles.get(i).firstFilterIndex;
            if (position <= index) {
                if (position != index) {
                    return i - 1;
                }
                return i;
            }
        }
        return len - 1;
    }

    /**
     * Moves the highlight between two titles. The selected flags stored on FilterTitle drive how
     * the title adapter binds each row.
     */
    private void setSelectedTitle(int index) {
        if (index == selectedTitleIndex)
            return;
        titles.get(selectedTitleIndex).selected = false;
        titles.get(index).selected = true;
        titleAdapter.notifyItemChanged(selectedTitleIndex);
        titleAdapter.notifyItemChanged(index);
        // The edge checks are inclusive, so a title only partly visible at either end also
        // triggers a full refresh and a smooth scroll.
        if (index >= titleLayoutManager.findLastVisibleItemPosition() ||
                index <= titleLayoutManager.findFirstVisibleItemPosition()) {
            titleAdapter.notifyDataSetChanged();
            titleRecycler.smoothScrollToPosition(index);
        }
        selectedTitleIndex = index;
    }

    @Override
    public void setScreenMode(int screenMode) {
        if (paramPopup != null) {
            dismissParamPopup();
        }
        if (titleAdapter != null) {
            titleAdapter.updateColorMode(screenMode);
        }
        if (contentAdapter != null) {
            contentAdapter.updateColorMode(screenMode);
        }
    }

    @Override
    public boolean isConsumed() {
        return false;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        if (filters == null)
            return;
        selectFilterAt(position);
    }

    @Override
    public void onSwipeLeft() {
        // A left swipe selects the next filter, wrapping from the last one back to Original.
        onItemClick(null, getWrappedIndex(1));
    }

    @Override
    public void onSwipeRight() {
        // A right swipe selects the previous filter, wrapping from Original to the last one.
        onItemClick(null, getWrappedIndex(-1));
    }

    /**
     * Adding count before the modulo keeps the result non-negative. With selectedIndex 0, offset
     * -1 and 10 filters, (0 - 1 + 10) % 10 = 9.
     */
    private int getWrappedIndex(int offset) {
        if (filters == null) {
            return selectedIndex;
        }
        int count = filters.size();
        return (selectedIndex + offset + count) % count;
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public interface FilterCallback {
        void onFilterSelected(FilterItem filter);

        void onShopClicked();
    }

    public FilterItem getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Closes the popup and halts any fling in progress on both strips; each strip is checked for
     * null.
     */
    public void stopScrolling() {
        dismissParamPopup();
        if (contentRecycler != null)
            contentRecycler.stopScroll();
        if (titleRecycler != null)
            titleRecycler.stopScroll();
    }

    /**
     * Binds one thumbnail row: the filter icon, its name in the current text colour, and a divider
     * shown only at position 0, where setData puts Original.
     */
    public class FilterAdapter extends BaseListAdapter<FilterItem> {
        private int textColor;

        FilterAdapter(Context context, List<FilterItem> dataSet) {
            super(context, dataSet);
            resetTextColor();
        }

        private void resetTextColor() {
            this.textColor = context.getResources().getColor(R.color.filter_title_normal);
        }

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.item_rv_filter;
        }

        @Override
        public void bindItem(ViewHolder viewHolder, int position, FilterItem bean) {
            viewHolder.findView(R.id.item_filter_divider).setVisibility(position == 0 ? VISIBLE : GONE);
            FilterImageView img = viewHolder.findView(R.id.item_filter_img);
            img.setItem(bean, position);
            // The icon is decoded from the item's own Resources on every bind; this adapter caches
            // no bitmap.
            img.setImageBitmap(BitmapFactory.decodeResource(bean.resources, bean.iconRes));
            TextView txt = viewHolder.findView(R.id.item_filter_txt);
            txt.setTextColor(textColor);
            txt.setText(bean.name);
        }

        void updateColorMode(int mode) {
            // Mode 2 forces white labels and any other mode restores the resource colour;
            // rebinding all rows applies the change.
            if (mode == 2) {
                textColor = Color.WHITE;
            } else {
                resetTextColor();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one group title. The text colour comes from a ColorStateList, so the row's selected
     * state picks the highlighted colour.
     */
    public static class TitleAdapter extends BaseListAdapter<FilterTitle> {
        private ColorStateList titleColor;
        private boolean disabled;

        TitleAdapter(Context context, List<FilterTitle> data) {
            super(context, data);
            resetTitleColor();
        }

        private void resetTitleColor() {
            this.titleColor = context.getResources().getColorStateList(R.color.selector_panel_filter_title);
        }

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.item_rv_filter_title;
        }

        @Override
        public void bindItem(ViewHolder holder, int position, FilterTitle title) {
            TextView textView = holder.findView(R.id.item_filter_title_txt);
            textView.setTextColor(titleColor);
            textView.setSelected(title.selected);
            textView.setText(title.title);

            TextView indicator = holder.findView(R.id.item_filter_title_indicator);
            // The indicator stays in the layout while it is hidden, because INVISIBLE keeps its
            // space.
            indicator.setVisibility(title.selected ? View.VISIBLE : View.INVISIBLE);
            indicator.setEnabled(!disabled);
        }

        /**
         * Mode 2 switches to the alternate title selector and disables every indicator. Other
         * modes restore the normal selector and re-enable the indicators.
         */
        void updateColorMode(int mode) {
            disabled = false;
            if (mode == 2) {
                titleColor = context.getResources().getColorStateList(R.color.selector_panel_filter_title_full);
                disabled = true;
            } else {
                resetTitleColor();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Row model for the title strip. The group constructor leaves firstFilterIndex at 0 for
     * setData to fill. The other constructor sets selection and first index directly and leaves
     * key null, which is how the Original entry is built.
     */
    public static class FilterTitle {
        public FilterTitle(String title, String key) {
            this.title = title;
            this.key = key;
        }

        public FilterTitle(String title, boolean selected, int firstFilterIndex) {
            this.title = title;
            this.selected = selected;
            this.firstFilterIndex = firstFilterIndex;
        }

        public String title;
        public String key;
        public boolean selected = false;
        public int firstFilterIndex;
    }

    /**
     * Listens to the thumbnail strip and syncs the title highlight each time the strip comes to
     * rest, using the outer view's layout manager and titles.
     */
    public class FilterScrollListener extends RecyclerView.OnScrollListener {
        private int scrollDirection;
        private boolean resetPending;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the moment of rest matters; drags and flings still in progress are ignored.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            String eid;
            if (position == FilterPosition.CAMERA) {
                eid = "camera_filter_slide_o";
            } else if (position == FilterPosition.EDIT) {
                eid = "filter_slide_o";
            } else if (position == FilterPosition.COLLAGE_BASE) {
                eid = "collage_filter_slide_o";
            } else {
                eid = "collage_single_filter_slide_o";
            }
            // One slide event is logged each time the strip comes to rest, including after smooth
            // scrolls started in code.
            EventTracker.event(eid).send();

            int firstVisiblePosition = contentLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = contentLayoutManager.findLastVisibleItemPosition();
            contentLayoutManager.getItemCount();

            // After the Original title was tapped, the first rest with position 0 visible
            // highlights title 0 and clears the flag. If the strip stops elsewhere, the flag stays
            // set.
            if (resetPending && firstVisiblePosition == 0) {
                setSelectedTitle(0);
                resetPending = false;
                return;
            }

            // Highlight the title of the group shown in the middle of the list
            int centerPosition = firstVisiblePosition + Math.round((lastVisiblePosition - firstVisiblePosition) / 2f);
            // With positions 3 to 8 visible, round(5 / 2f) = 3 gives centre 6, and findTitleIndex
            // then returns the group that contains position 6.
            int titleIndex = findTitleIndex(centerPosition);
            setSelectedTitle(titleIndex);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Stores 1 when the horizontal delta is positive and 0 otherwise, which includes zero
            // and vertical-only deltas.
            if (dx > 0) {
                scrollDirection = 1;
            } else {
                scrollDirection = 0;
            }
        }

        public void setResetPending(boolean resetPending) {
            this.resetPending = resetPending;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (paramListener != null) {
            paramListener.onParamChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (paramListener != null) {
            paramListener.onParamCommitted(seekBar.getProgress());
        }
    }

    public interface FilterParamListener {
        void onParamChanged(int progress);

        void onParamCommitted(int value);
    }

    public void setOnFilterParamChangedListener(FilterParamListener listener) {
        this.paramListener = listener;
    }

    /**
     * Layout manager whose smooth scrolls end with the target aligned to the start edge instead of
     * merely brought into view.
     */
    public class SnappingLinearLayoutManager extends LinearLayoutManager {
        protected SnappingLinearLayoutManager() {
            super(null);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            RecyclerView.SmoothScroller smoothScroller = new SnappingSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class SnappingSmoothScroller extends LinearSmoothScroller {
            public SnappingSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction lookup is delegated to the owning layout manager so the scroller
                // knows which way the target lies.
                return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        }
    }

    /**
     * Layout manager used by the thumbnail strip; its smooth scrolls end with the target centred.
     */
    public class CenterLayoutManager extends LinearLayoutManager {
        public CenterLayoutManager(Context context, int orientation, boolean reverse) {
            super(context, orientation, reverse);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class CenterSmoothScroller extends LinearSmoothScroller {
            CenterSmoothScroller(Context context) {
                super(context);
            }

            /**
             * Scrolls so that the view's center meets the RecyclerView's center.
             *
             * @param viewStart      View left
             * @param viewEnd        View right
             * @param boxStart       RecyclerView left
             * @param boxEnd         RecyclerView right
             */
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                        int snapPreference) {
                // snapPreference is ignored. Example: a box from 0 to 1000 has its centre at 500
                // and a view from 700 to 800 has its centre at 750, so the result is -250 and the
                // view moves 250 pixels toward the start.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        }
    }

}
