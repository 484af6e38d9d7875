/*
 * Layout chooser bar with a horizontal list of collage templates and a ratio button that steps
 * through CollageRatio values. setCollageTemplates has to run after inflation, because it attaches
 * a new adapter to the recycler found in onFinishInflate, and it adds one extra entry at the end
 * of the list. Clicking a template highlights it and notifies TemplateSelectedListener. Clicking
 * the entry the adapter reports as TYPE_MORE goes to the store listener instead. Each ratio click
 * moves to the next ratio, updates the icon and label, and notifies RatioChangeListener.
 */
package com.velvoro.module.collage.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvoro.module.collage.bean.CollageRatio;
import com.velvoro.module.collage.bean.CollageTemplate;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.store.activity.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.EventTracker;
import unnamed.TemplateAdapter;

public class CollageChooseBarView extends BaseBarView implements View.OnClickListener, BaseListAdapter.OnItemClickListener {

    private TemplateSelectedListener                templateSelectedListener;
    private RecyclerView              templateRecycler;
    private List<CollageTemplate> templates;
    private TemplateAdapter templateAdapter;
    private ImageView ratioIcon;
    private TextView ratioText;
    private RatioChangeListener       ratioChangeListener;
    /**
     * Starts at the default preset; initView shows it and each ratio click replaces it with the
     * next one.
     */
    private CollageRatio currentRatio = CollageRatio.Presets.DEFAULT;
    private StoreActivity.TabSelectListener storeEnterListener;

    public CollageChooseBarView( Context context ) {
        this(context, null);
    }

    public CollageChooseBarView( Context context, AttributeSet attrs ) {
        this(context, attrs, 0);
    }

    public CollageChooseBarView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        ratioIcon = findViewById(R.id.ratio);
        ratioText = findViewById(R.id.radio_text);
        if (currentRatio != null) {
            ratioIcon.setImageResource(currentRatio.iconRes);
            ratioText.setText(currentRatio.name);
        }
        templateRecycler = findViewById(R.id.collage_template_recycler_view);
        templateRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioIcon.setOnClickListener(this);
    }

    public void setCollageTemplates( List<CollageTemplate> templates ) {
        this.templates = templates;
        // A new list is built, so the caller's list and the templates field never contain the
        // trailing entry.
        List<CollageTemplate> showList = new ArrayList<>();
        showList.addAll(templates);
        // trailing entry that opens the store
        showList.add(new CollageTemplate());
        templateAdapter = new TemplateAdapter(getContext(), showList);
        templateAdapter.setOnItemClickListener(this);
        templateRecycler.setAdapter(templateAdapter);
        // The first template is highlighted, but no listener is told about it.
        templateAdapter.setSelection(0);
    }

    @Override
    public void onItemClick( View view, int position ) {
        // The store entry never becomes the selection, so the highlighted template stays as it
        // was.
        if (templateAdapter.getItemViewType(position) == TemplateAdapter.TYPE_MORE) {
            EventTracker.event("collage_layout_template_c").send();
            if (storeEnterListener != null) {
                storeEnterListener.onTabChanged(3);
            }
        } else if (templateAdapter != null) {
            // Highlights the clicked template, then passes the adapter's item at that position
            // together with its index.
            templateAdapter.setSelection(position);
            if (templateSelectedListener != null) {
                templateSelectedListener.onTemplateSelected((CollageTemplate) templateAdapter.getItem(position), position);
            }
        }
    }

    public void setOnCollageTemplateSelectedListener( TemplateSelectedListener templateSelectedListener ) {
        this.templateSelectedListener = templateSelectedListener;
    }

    public void setOnRatioChangeListener( RatioChangeListener ratioChangeListener ) {
        this.ratioChangeListener = ratioChangeListener;
    }

    @Override
    public void onClick( View v ) {
        if (v == ratioIcon) {
            // Each click moves to whatever CollageRatio.next returns; the icon, label and listener
            // are updated together so they stay in step.
            currentRatio = CollageRatio.next(currentRatio);
            ratioIcon.setImageResource(currentRatio.iconRes);
            ratioText.setText(currentRatio.name);
            if (ratioChangeListener != null) {
                ratioChangeListener.onRatioChanged(currentRatio);
            }
        }

    }

    public void setStoreEnterClickListenter( StoreActivity.TabSelectListener tabSelectListener ) {
        this.storeEnterListener = tabSelectListener;
    }

    public interface RatioChangeListener {
        void onRatioChanged( CollageRatio ratio );
    }

    public interface TemplateSelectedListener {
        void onTemplateSelected( CollageTemplate template, int position );
    }
}
