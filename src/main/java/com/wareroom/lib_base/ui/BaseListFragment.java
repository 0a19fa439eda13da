/*
 * Base fragment for paged lists. onCreateView creates the presenter and the SimpleAdapter, whose
 * item binding, header binding, clicks and empty text are routed back to this class's methods.
 * Pull-to-refresh and load-more call onRequest with a page number, and the subclass passes the
 * page to loadData. loadData replaces or appends the items and ends both refresh animations; mPage
 * advances only when a load-more page brings items.
 */
package com.wareroom.lib_base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.wareroom.lib_base.R;
import com.wareroom.lib_base.mvp.IPresenter;
import com.wareroom.lib_base.mvp.IView;
import com.wareroom.lib_base.ui.adapter.SimpleAdapter;

import java.util.List;

/**
 * A paged list screen: a SmartRefreshLayout (refresh_layout) around a RecyclerView (recycler_view). Refresh asks
 * onRequest(1), load-more the next page; the subclass hands each page to loadData.
 */
public abstract class BaseListFragment<T, P extends IPresenter> extends Fragment
        implements IView, OnRefreshLoadMoreListener {
    protected P mPresenter;
    protected SimpleAdapter<T> mAdapter;
    protected SmartRefreshLayout mRefreshLayout;
    /**
     * Set by onRefresh and onLoadMore and read by loadData to choose between replacing and
     * appending; it keeps its value until the next of those calls.
     */
    protected boolean isLoadMore;
    protected String emptyText = "暂无数据";
    /**
     * The last page shown; starts at 1 and goes back to 1 on each refresh.
     */
    private int mPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getContentView(), container, false);
        // Created before initView, so the views and the adapter can already use it; a new one is
        // made each time the view is created.
        mPresenter = getPresenter();
        initView(contentView);
        return contentView;
    }

    protected abstract P getPresenter();

    protected abstract int getItemLayout();

    protected abstract void onRequest(int page);

    protected abstract void convert(SimpleAdapter.SimpleViewHolder viewHolder, int position, T itemData);

    protected abstract void onItemClick(T data, int position);

    protected int getContentView() {
        return R.layout.base_fragment_list;
    }

    /** A header layout shown at adapter position 0; 0 for none. */
    protected int getHeaderLayout() {
        return 0;
    }

    protected void convertHeader(SimpleAdapter.SimpleViewHolder viewHolder) {
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected RefreshFooter getLoadMoreFooter() {
        return new ClassicsFooter(getContext());
    }

    protected void initView(View contentView) {
        mAdapter = new SimpleAdapter<T>(getItemLayout(), getHeaderLayout()) {
            @Override
            public void convert(SimpleViewHolder viewHolder, int position, T itemData) {
                BaseListFragment.this.convert(viewHolder, position, itemData);
            }

            @Override
            public void bindHeader(SimpleViewHolder viewHolder) {
                convertHeader(viewHolder);
            }

            @Override
            public void onItemClick(T data, int position) {
                BaseListFragment.this.onItemClick(data, position);
            }

            @Override
            protected CharSequence getEmptyText() {
                // Read at each call, so a subclass may change emptyText at any time.
                return emptyText;
            }
        };
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(getLayoutManager());
        RecyclerView.ItemDecoration decoration = getItemDecoration();
        // A null decoration, the default, adds none.
        if (decoration != null) recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = contentView.findViewById(R.id.refresh_layout);
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
            mRefreshLayout.setRefreshFooter(getLoadMoreFooter());
            mRefreshLayout.setOnRefreshLoadMoreListener(this);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPage = 1;
        isLoadMore = false;
        onRequest(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isLoadMore = true;
        // The next page is asked for without advancing mPage; loadData does that once the page
        // arrives with items.
        onRequest(mPage + 1);
    }

    /** Shows a page: replaces the list after a refresh, appends after a load-more. */
    protected void loadData(List<T> data) {
        if (mAdapter == null) return;
        List<T> list = mAdapter.getData();
        // After a refresh the old items go even if data is null or empty, leaving an empty list.
        if (!isLoadMore) {
            list.clear();
        } else if (data != null && !data.isEmpty()) {
            // With mPage 2, load-more asks for page 3; if items arrive, mPage becomes 3. An empty
            // page keeps mPage at 2, so the next load-more asks for 3 again.
            mPage++;
        }
        if (data != null) list.addAll(data);
        mAdapter.notifyDataSetChanged();
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
            // Both are ended whichever was running, since loadData does not track which one
            // started.
            mRefreshLayout.finishLoadMore();
        }
    }

    public void showToast(String msg) {
        if (getContext() != null) Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showErrorToast(String msg) {
        showToast(msg);
    }

    public void showSuccessToast(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading() {
        // The fragment has no loading dialog of its own. It uses the host's when the host is an
        // IView, such as BaseActivity, and shows nothing otherwise.
        if (getActivity() instanceof IView) ((IView) getActivity()).showLoading();
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof IView) ((IView) getActivity()).hideLoading();
    }

    @Override
    public void showMessage(String message, boolean isError) {
        showToast(message);
    }

    @Override
    public void onDestroyView() {
        // Tied to the view: the presenter is destroyed here and recreated in the next
        // onCreateView.
        if (mPresenter != null) mPresenter.onDestroy();
        super.onDestroyView();
    }
}
