/*
 * A store placeholder panel that inflates its own children and switches between a loading
 * indicator and an empty tips area with a try-again button. It can also show a no-network message,
 * and it passes try-again taps to an optional listener.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.download.NetworkChecker;
import com.velvoro.module.camera.view.LongTimeLoadingView;

import photo.editor.pro.selfie.R;

import unnamed.FontUtils;

public class StoreEmptyContentView extends RelativeLayout {
	public interface OnTryAgainListener {
		void onTryAgain();
	}

	private LongTimeLoadingView loadingView;
	private View emptyTipsView;
	private View tryAgainView;
	private TextView tryAgainText;
	private View noNetworkTipsContent;

	private OnTryAgainListener tryAgainListener;

	public StoreEmptyContentView(Context context) {
		super(context);
	}

	public StoreEmptyContentView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public StoreEmptyContentView(Context context, AttributeSet attributeSet, int flag) {
		super(context, attributeSet, flag);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after this inflation, so the view fields stay null until the
		// view is inflated from XML; the show methods rely on them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_store_loading, this, true);

		emptyTipsView = findViewById(R.id.empty_tips_view);
		noNetworkTipsContent = findViewById(R.id.no_network_tips_content);
		tryAgainView = findViewById(R.id.try_again_view);
		loadingView = findViewById(R.id.loading_view);
		tryAgainText = findViewById(R.id.try_again_text);
		
		FontUtils.applyFont(tryAgainText);

		// The listener is read at click time, so it may be set before or after inflation; taps do
		// nothing while it is null.
		tryAgainView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tryAgainListener != null) {
					tryAgainListener.onTryAgain();
				}
			}
		});
	}

	public void hideContent() {
		setVisibility(GONE);
	}

	public void showLoading() {
		setVisibility(VISIBLE);
		loadingView.setVisibility(VISIBLE);
		// INVISIBLE keeps the tips' layout space, so switching between loading and tips does not
		// shift the layout.
		emptyTipsView.setVisibility(INVISIBLE);
	}

	public void showNoNetwork() {
		setVisibility(VISIBLE);
		// The no-network message shows only when the network is really unavailable, so the same
		// panel also serves as a plain empty state with retry.
		if(NetworkChecker.isNetworkAvailable(getContext())) {
			noNetworkTipsContent.setVisibility(INVISIBLE);
		} else {
			noNetworkTipsContent.setVisibility(VISIBLE);
		}
		loadingView.setVisibility(INVISIBLE);
		emptyTipsView.setVisibility(VISIBLE);
	}

	public void setOnTryAgainClickListener(OnTryAgainListener listener) {
		this.tryAgainListener = listener;
	}
}
