/*
 * Turns vertical drags at the ends of a ListView into pull-to-refresh and pull-to-load gestures.
 * onTouchEvent follows the finger's raw Y: with the first row showing it grows the header
 * content's height, and with the last row showing it grows the footer's bottom padding. A release
 * past the threshold calls startRefresh or startLoadMore, which set a running flag, show progress
 * and call the listener. The owner must end the work with stopRefresh or stopLoadMore, since the
 * running flags block new pulls and taps until then.
 */
package com.dorderia.haotu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.haotu.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Both are added in the
 * constructor, so setAdapter wraps them.
 */
public class XListView extends ListView {

    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_READY = 1;
    private static final int HEADER_REFRESHING = 2;
    /**
     * Finger movement is divided by this, so the header follows at half speed.
     */
    private static final int PULL_RATIO = 2;
    /**
     * Pull threshold in dp; the header also keeps this height while refreshing.
     */
    private static final int PULL_THRESHOLD_DP = 60;

    private IXListViewListener mListener;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private View mHeaderProgress;
    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private View mFooterProgress;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    /**
     * Threshold in pixels, set once in init: at density 2.0 it is 60 * 2 = 120.
     */
    private int mThreshold;
    /**
     * Last raw Y of the gesture, -1 when no gesture is tracked.
     */
    private float mLastY = -1;
    /**
     * Current header content height in pixels, never negative; it is also how far the header is
     * pulled.
     */
    private int mHeaderHeight = 0;
    private int mFooterPull = 0;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);

        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
        addHeaderView(header);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // A tap on the footer starts loading just as a pull does, with the same checks.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView);

        // The header starts at height 0, so nothing of it shows until pulled.
        setHeaderHeight(0);
        setHeaderState(HEADER_NORMAL);
        setFooterState(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * A disabled header is hidden and ignores pulls; disabling also drops a running refresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            stopRefresh();
        }
    }

    /**
     * A disabled footer is hidden and ignores taps and pulls; disabling also drops a running load.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            stopLoadMore();
            setFooterPull(0);
        }
    }

    /**
     * Shows the refreshing header and calls onRefresh, unless refresh is disabled or running.
     */
    public void startRefresh() {
        // Returning early while refreshing keeps onRefresh from being called twice for one
        // refresh.
        if (!mEnablePullRefresh || mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        // The header stays open at the threshold height until stopRefresh collapses it.
        setHeaderHeight(mThreshold);
        setHeaderState(HEADER_REFRESHING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Clears the flag, collapses the header and restores its hint without calling the listener;
     * with no refresh running it only resets the header.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
        setHeaderState(HEADER_NORMAL);
    }

    /**
     * Clears the flag and puts the footer hint back in place of the progress bar.
     */
    public void stopLoadMore() {
        mPullLoading = false;
        setFooterState(false);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setVisibility(View.GONE);
        mFooterProgress.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A child may have taken ACTION_DOWN, so the first MOVE seen here can start the gesture.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down; mLastY moves on every event, so each step
                // adds only its own movement.
                int deltaY = (int) (ev.getRawY() - mLastY);
                mLastY = ev.getRawY();
                // The header branch is tried first, so on a list short enough to show both ends a
                // downward drag pulls the header; a header already pulled also shrinks on upward
                // moves.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    // Integer division truncates toward zero: 40 px down adds 20, 1 px adds
                    // nothing, and 3 px up removes 1.
                    setHeaderHeight(mHeaderHeight + deltaY / PULL_RATIO);
                    setHeaderState(mHeaderHeight > mThreshold ? HEADER_READY : HEADER_NORMAL);
                    // Holding the selection at 0 keeps the list at its top while the header grows.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading
                        && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // Upward movement is negative, so subtracting it grows the pull: 50 px up adds
                    // 25 of padding.
                    setFooterPull(mFooterPull - deltaY / PULL_RATIO);
                    setFooterState(mFooterPull > mThreshold);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release past the threshold starts work; a cancel just resets.
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                mLastY = -1;
                // While a refresh runs the header is left open at the threshold; otherwise it
                // collapses.
                if (release && mHeaderHeight > mThreshold && mEnablePullRefresh && !mPullRefreshing) {
                    startRefresh();
                } else if (!mPullRefreshing) {
                    setHeaderHeight(0);
                    setHeaderState(HEADER_NORMAL);
                }
                // The decision is taken before setFooterPull(0) resets mFooterPull, which would
                // make the test false.
                boolean loadMore = release && mFooterPull > mThreshold;
                if (mFooterPull > 0) {
                    setFooterPull(0);
                    setFooterState(false);
                }
                // startLoadMore runs after setFooterState(false), since the reverse order would
                // hide the progress bar it shows.
                if (loadMore) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // The event always reaches ListView as well, so scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0: a header at 10 with a 30 px upward step gives 10 - 15 = -5,
        // stored as 0.
        mHeaderHeight = Math.max(height, 0);
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderContent.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        if (state == HEADER_REFRESHING) {
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
            mHeaderProgress.setVisibility(View.VISIBLE);
        } else {
            mHeaderHint.setText(state == HEADER_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
            mHeaderProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The footer is pulled up by growing its bottom padding.
     */
    private void setFooterPull(int pull) {
        mFooterPull = Math.max(pull, 0);
        mFooterView.setPadding(mFooterView.getPaddingLeft(), mFooterView.getPaddingTop(),
                mFooterView.getPaddingRight(), mFooterPull);
    }

    /**
     * Normal or ready hint, with the progress bar hidden.
     */
    private void setFooterState(boolean ready) {
        mFooterHint.setVisibility(View.VISIBLE);
        mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
        mFooterProgress.setVisibility(View.GONE);
    }

    /**
     * onRefresh comes from startRefresh and onLoadMore from startLoadMore, on the thread that
     * delivers touches and clicks; each should lead to stopRefresh or stopLoadMore when the work
     * is done.
     */
    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }
}
