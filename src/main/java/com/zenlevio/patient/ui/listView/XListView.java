/*
 * ListView with a header row whose height follows a downward drag and a footer text that asks for
 * more rows; both actions are reported through IXListViewListener. onTouchEvent turns finger
 * movement into header height, and releasing past the content height starts a refresh that holds
 * the header open until stopRefresh. Loading more starts from a footer tap or from scrolling to
 * the end, and mPullLoading blocks repeats until stopLoadMore. The view is its own scroll listener
 * and forwards events to the caller's listener.
 */
package com.zenlevio.patient.ui.listView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * The header is always the first row (position 0), so item clicks arrive at position-1 of the data.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 拉动距离与头部高度的比例

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener; // 调用者自己的滚动监听
	/**
	 * -1 means there is no previous touch point to measure from.
	 */
	private float mLastY = -1;
	/**
	 * With an idle state, onScroll calls from layout (for example a short list that fits the
	 * screen) do not load more.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	// 头部
	private LinearLayout mHeaderContainer;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60 dp in pixels. Pulling the header taller than this arms the refresh.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// super is called because this class's own setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		mHeaderContentHeight = dp(60);

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = text(context, "下拉刷新", 14);
		mHeaderTime = text(context, "", 12);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);

		// 可变高度的容器, 内容贴底; 头部行本身按容器高度包裹
		mHeaderContainer = new LinearLayout(context);
		// Bottom gravity keeps the hint at the lower edge of the strip while the container grows.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		LinearLayout headerView = new LinearLayout(context);
		// The container starts at height 0, so the header row is invisible until it is pulled.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// not selectable: a tap on the header reaches no OnItemClickListener
		addHeaderView(headerView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterHint = text(context, "查看更多", 14);
		mFooterHint.setPadding(0, dp(12), 0, dp(12));
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Only the hint is hidden; the footer row stays in the list until setPullLoadEnable(true)
		// shows the text.
		mFooterHint.setVisibility(View.GONE);
	}

	private TextView text(Context context, String s, int sp) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter
		if (!mIsFooterReady) {
			// The flag keeps a later setAdapter call from adding the footer a second time.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 下拉刷新开关 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mPullRefreshing = false;
			// Disabling pull-to-refresh also collapses a header that is mid-refresh.
			setHeaderHeight(0);
		}
	}

	/** 加载更多开关: 打开后显示底部"查看更多" */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterHint.setVisibility(View.GONE);
		} else {
			mFooterHint.setText("查看更多");
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	/** 列表的默认状态: 可下拉刷新, 不加载更多 */
	public void setXlistViewOn(XListView listView) {
		// Acts on the argument, not on this view.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
	}

	/** 数据返回后调用: 收起头部和底部, 记下刷新时间 */
	public void onLoad(XListView listView) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the time of day, for example "14:05:09", under the header hint.
		listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
		mHeaderHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新: " + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private int getHeaderHeight() {
		// Reads the layout params rather than the measured height, so a value set by
		// setHeaderHeight is visible at once.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// For example, header 100 with delta -30 gives 70, and delta -150 is clamped to 0.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the header row at the top while it grows.
		setSelection(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks a second request when a tap and a scroll to the end happen together.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event received becomes the starting point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// This runs only while the header row is at the top. An open header also shrinks
				// on upward moves, while a closed header opens only on downward pulls.
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RATIO);
				}
				break;
			default:
				// Covers UP, CANCEL and any other action, so a gesture that ends always resets the
				// start point.
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// 拉过头部高度松手即刷新
					if (mEnablePullRefresh && !mPullRefreshing
							&& getHeaderHeight() > mHeaderContentHeight) {
						startRefresh();
					}
					// Leaves the header at content height while a refresh is running; otherwise it
					// closes.
					setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
				}
				break;
		}
		// The event is still passed on, so the list keeps scrolling and item taps keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滑到底部(底部可见)时加载更多
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 2
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
