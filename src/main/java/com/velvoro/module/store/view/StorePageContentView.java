/*
 * A store page that fills a frame with a vertical list of one group's categories, with a thin
 * shadow strip drawn over the list's top edge.
 */
package com.velvoro.module.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.green.utils.DensityUtils;
import com.velvoro.module.camera.view.BaseRecyclerView;
import com.velvoro.module.store.bean.StoreGroupBean;

import photo.editor.pro.selfie.R;

import unnamed.StoreListAdapter;

@SuppressLint("ViewConstructor")
public class StorePageContentView extends FrameLayout {
	private StoreGroupBean pageBean;
	private BaseRecyclerView recyclerView;
	private StoreListAdapter adapter;

	public StorePageContentView(Context context, StoreGroupBean pageBean) {
		super(context);

		// The list must exist before bindPage, because bindPage sets its adapter on it.
		initViews();
		bindPage(pageBean);
	}

	private void initViews() {
		recyclerView = new BaseRecyclerView(getContext());
		// The shadow is added after the list so it draws over its top 3dp.
		addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		View topShadowView = new View(getContext());
		topShadowView.setBackgroundResource(R.drawable.shadow_top);
		addView(topShadowView, FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 3.0F));

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	public void bindPage(StoreGroupBean pageBean) {
		this.pageBean = pageBean;

		// Each bind builds a new adapter from the group's categories and name and replaces the old
		// one; pageBean must not be null.
		adapter = new StoreListAdapter(getContext(), this.pageBean.categories, this.pageBean.name);
		recyclerView.setAdapter(adapter);
	}
}
