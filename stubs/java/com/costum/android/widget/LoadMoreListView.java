// Stand-in for the LoadMoreListView widget library (not served by any registry): a ListView that
// calls onLoadMore() once when its last row comes into view, and not again until
// onLoadMoreComplete() is called.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Unlike the library, no loading footer is shown, and a later setOnScrollListener replaces this
 * listener.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loading;
	private boolean lastRowShown;

	public LoadMoreListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean shown = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (onLoadMoreListener != null && !loading && shown && !lastRowShown) {
			loading = true;
			onLoadMoreListener.onLoadMore();
		}
		lastRowShown = shown;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
