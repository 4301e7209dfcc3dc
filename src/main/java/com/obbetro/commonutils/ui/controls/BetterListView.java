/*
 * Wraps a ListView inflated from a layout together with a loading spinner, a lazily inflated empty
 * message and a load-more footer spinner. Until setListAdapter is called, the spinner is the
 * list's empty view, so it shows while there is no data. setListAdapter hides it and, for an empty
 * adapter, swaps in the custom or stub empty view. While the page-loading flag is set, scrolling
 * to the end of the list calls every registered load-more listener.
 */
package com.obbetro.commonutils.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetro.commonutils.R;

import java.util.ArrayList;
import java.util.List;

public class BetterListView extends RelativeLayout {

    private ListView mListView;
    private ProgressBar mProgressBar;
    private ProgressBar mFooterProgress;
    private ViewStub mViewStub;
    private View mEmptyView;
    private String mTextEmpty;

    private List<OnLoadMoreDataListener> mLoadingListeners;
    /**
     * Set only through setPageLoading; while false, reaching the end of the list notifies no one.
     */
    private boolean isPageLoading;

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Skips callbacks with nothing laid out, since an empty list, where 0 == 0 - 0, would
            // otherwise look like its end.
            if(visibleItemCount == 0) return;
            // Request more data once the end of the list is visible
            if (isPageLoading) {
                // True when the last item is visible, e.g. 20 items including the footer with 5
                // visible gives first index 15. This can hold on every scroll callback while the
                // end stays in view, so listeners may be called repeatedly until the flag is
                // cleared.
                if (firstVisibleItem == totalItemCount - visibleItemCount) {
                    notifyListener();
                }
            }
        }
    };

    public interface OnLoadMoreDataListener {
        public void loadingMoreData();
    }

    public BetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BetterListView, 0, 0);

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.l_better_list_view, this, true);

        mListView = (ListView) findViewById(R.id.better_list_view_list);

        // Each attribute defaults to false when the layout omits it.
        if (a != null) {
            mListView.setClipChildren(a.getBoolean(R.styleable.BetterListView_clipChildren, false));
            mListView.setClipToPadding(a.getBoolean(R.styleable.BetterListView_clipToPadding, false));
            mListView.setScrollbarFadingEnabled(a.getBoolean(R.styleable.BetterListView_fadeScrollbars, false));
            mListView.setScrollContainer(a.getBoolean(R.styleable.BetterListView_isScrollContainer, false));
            mListView.setSmoothScrollbarEnabled(a.getBoolean(R.styleable.BetterListView_smoothScrollbar, false));
            a.recycle();
        }

        mListView.setOnScrollListener(mOnScrollListener);
        mViewStub = (ViewStub) findViewById(R.id.better_list_view_empty);
        mViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {
                // Applies text given to setEmptyViewText before the stub was inflated.
                mEmptyView = inflated.findViewById(R.id.better_list_empty_text_view);
                if (!TextUtils.isEmpty(mTextEmpty)) {
                    ((TextView)mEmptyView).setText(mTextEmpty);
                }
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.better_list_view_progress);

        View f = View.inflate(context, R.layout.l_load_more_item, null);
        mFooterProgress = (ProgressBar) f.findViewById(R.id.pb_load_more_news);
        // The footer stays in the list at all times, and only its spinner is shown or hidden; it
        // is added before any adapter is set.
        mListView.addFooterView(f);
        showFooter(false);

        mListView.setEmptyView(mProgressBar);

        mLoadingListeners = new ArrayList<OnLoadMoreDataListener>();
    }

    public void setPageLoading(boolean isPageLoading) {
        this.isPageLoading = isPageLoading;
    }

    public boolean addOnLoadMoreDataListener(OnLoadMoreDataListener onLoadMoreDataListener) {
        return mLoadingListeners.add(onLoadMoreDataListener);
    }

    public boolean removeOnLoadMoreDataListener(OnLoadMoreDataListener onLoadMoreDataListener) {
        return mLoadingListeners.remove(onLoadMoreDataListener);
    }

    public void setEmptyView(View emptyView) {
        // A view can have only one parent, so it is detached before addView.
        final ViewParent root = emptyView.getParent();
        if (root != null) {
            ((ViewGroup)root).removeView(emptyView);
        }
        addView(emptyView);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        mEmptyView = emptyView;
        // Without an adapter, the view is attached later by setListAdapter if that adapter is
        // empty.
        if (mListView.getAdapter() != null) {
            mListView.setEmptyView(mEmptyView);
        }
    }
    
    /**
     * The empty view must be a TextView or the cast fails; text given before any empty view exists
     * is kept for the stub. Always returns true.
     */
    public boolean setEmptyViewText(String text) {
        if (mEmptyView != null) {
            ((TextView)mEmptyView).setText(text);
        } else {
            mTextEmpty = text;
        }
        return true;
    }

    public void showFooter(boolean b) {
        if(b)
            mFooterProgress.setVisibility(View.VISIBLE);
        else
            mFooterProgress.setVisibility(View.GONE);
    }

    private void showProgress(boolean b) {
        if(b)
            mProgressBar.setVisibility(View.VISIBLE);
        else
            mProgressBar.setVisibility(View.GONE);
    }

    public void setListAdapter(ListAdapter adapter) {
        if (adapter != null) {
            showProgress(false);
            // A non-empty adapter leaves the hidden spinner as the empty view.
            if(adapter.getCount() == 0) {
                if (mEmptyView == null) {
                    mListView.setEmptyView(mViewStub);
                } else {
                    mListView.setEmptyView(mEmptyView);
                }
            }
            mListView.setAdapter(adapter);
        }
    }

    private void notifyListener() {
        // Calls listeners in the order they were added; a listener added twice is called twice,
        // and one that adds or removes listeners during the call breaks the iteration.
        if(!mLoadingListeners.isEmpty()) {
            for(OnLoadMoreDataListener l : mLoadingListeners) {
                l.loadingMoreData();
            }
        }
    }
}
