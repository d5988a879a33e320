/*
 * Turns a ListView into a pull-to-refresh list with a header that slides in from above.
 * inflateHeader adds the header, and setHeaderHeight moves it by setting its top margin to the
 * requested height minus headerHeight. onTouchEvent turns vertical drags into header height at
 * half the finger travel, but only when the ad area sits at or below windowTop. On release it
 * posts height messages to refreshHandler, which animates the header and calls startRefresh;
 * finishRefresh collapses it again. onScroll separately builds cumulative item bottoms in
 * itemHeights to derive an absolute scroll offset, and scrollToItem hands a target row to
 * layoutChildren.
 */
package com.privetor.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.util.UiUtils;

/**
 * 下拉刷新的ListView。
 * 自定义了一个刷新头，也提供了在刷新头中显示一个自定义的view的方法。
 * 使用概要：
 * 1，xml文件定义它。例如
 * <com.privetor.component.RefreshableListView
     android:id="@+id/demo_list"
     android:layout_width="fill_parent"
     android:layout_height="fill_parent"
     android:cacheColorHint="#00000000"
     android:dividerHeight="0dip"
     android:divider="@drawable/divide_line"
     android:fadingEdge="none"
     android:fadingEdgeLength="50dip"
     android:scrollbars="none"
     android:scrollbarStyle="outsideOverlay"
     android:scrollingCache="true" />
 *
 * 2， 调用setupHeader()、setAdHeight()或addAdView()之一来初始化刷新头，它们每次调用都会添加一个刷新头。
 * 3，添加内容，如果有广告就调用addAdView()添加广告，通过setAdapter()设置内容
 * 4, 下拉松开后开始刷新，调用finishRefresh()结束刷新
 *
 */

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    // what为STATE_IDLE时收起到刷新头高度并开始刷新，为STATE_REFRESHING时完全收起
    private final Handler refreshHandler=new Handler(){
        // Each message carries the current header height in arg1 and re-posts itself with a
        // smaller height until it falls below min. For STATE_IDLE min is headerHeight, so the
        // header springs back to full height and startRefresh runs once. For STATE_REFRESHING min
        // stays 0, so the header collapses completely. Example with headerHeight 90 and arg1 150:
        // 150, 144, … then 1px steps through 99 down to 90, where refresh starts; 89 ends the
        // loop.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // min is assigned inside the condition only when what is STATE_IDLE, because &&
            // short-circuits; for STATE_REFRESHING it stays 0.
            int min=0;
            if (msg.what== STATE_IDLE && msg.arg1<=(min=headerHeight) && !refreshTriggered) {
                startRefresh();
            }
            if (msg.arg1>=min) {
                // refreshing is cleared only once the header is fully closed, so setHeaderHeight
                // can restore the "pull" arrow and text in this same call.
                if (msg.arg1 == 0) {
                    refreshing = false;
                }
                setHeaderHeight(msg.arg1);
                // Moving a tenth of the remaining distance gives an easing animation; when that
                // rounds to 0 the height drops by 1, so the loop always ends.
                int step = (msg.arg1 - min) / 10;
                if (step==0)
                    refreshHandler.sendMessage(refreshHandler.obtainMessage(msg.what, msg.arg1-1, 0));
                else
                    refreshHandler.sendMessage(refreshHandler.obtainMessage(msg.what, msg.arg1-step, 0));
            }
        }
    };
    /**
     * Header height in pixels, set from HEADER_HEIGHT_DP by inflateHeader; it is 0 until a header
     * has been inflated.
     */
    private int headerHeight;
    private static final int STATE_IDLE=0, STATE_REFRESHING=1;
    private static final int HEADER_HEIGHT_DP=45;
    private static final String SAVED_STATE_KEY="saved_state";
    private static final String ITEM_HEIGHT_KEY="item_height";
    private static final float SCROLL_RATIO=0.33f;
    private LinearLayout topLayout;
    private View headerView = null;
    public  ListScrollListener scrollListener;
    private ProgressBar progressBar = null;
    private TextView headerText = null;
    private ImageView arrowImage = null;
    private LinearLayout adLayout = null; //广告显示位置
    private boolean refreshing = false; // 是否正在刷新
    /**
     * True from startRefresh until finishRefresh, so onRefresh fires only once while the header is
     * still animating.
     */
    private boolean refreshTriggered = false;
    /**
     * Set by setHeaderHeight when the height passes headerHeight; ACTION_UP reads it to choose
     * between refreshing and collapsing.
     */
    private boolean released = false; //下拉超过刷新头高度，松开即可刷新
    private boolean smoothScroll;
    private boolean touchDragging = false; //正在被拖拽
    private boolean pullEnabled = true;
    private int pullStartTop = 0;
    private int touchSlop = 0;
    /**
     * Pixel height of topLayout; it is subtracted from adLayout.getTop() so header heights are
     * measured below this spacer.
     */
    private int bodyTopMargin = 0;
    private ScrollUpDownListener scrollUpDownListener = null;
    private PullRefreshListener refreshListener = null;
    private ScrollChangedListener scrollChangedListener = null;
    private ScrollBottomListener scrollBottomListener = null;
    /**
     * Maps each position to the cumulative bottom of that item, i.e. the summed heights of items
     * 0..position, filled in by onScroll.
     */
    private SparseIntArray itemHeights=new SparseIntArray();
    private int scrollOffset =0;
    private VelocityTracker velocityTracker;
    float downX = 0;
    float downY = 0;
    boolean draggingVertically = false;
    /**
     * Window Y of the list top plus bodyTopMargin; dragging grows the header only while the ad
     * area is at or below this line.
     */
    int windowTop = 0;
    /**
     * -1 until a touch or onScroll records the list's window Y.
     */
    int screenTop=-1;
    /**
     * Y of the previous drag sample; 0 means no sample yet, and it is reset on pointer changes and
     * on ACTION_UP.
     */
    private float lastPullY=0f;
    /**
     * Makes an upward drag rewrite a MOVE into a DOWN only once per gesture.
     */
    private boolean downSent=false;

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnItemClickCallback(final ItemClickCallback callback){
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one so callers get adapter positions without the refresh header row at
                // list position 0.
                callback.onHeaderItemClick(parent, view, position-1,id);
            }
        });
    }


    public interface ItemClickCallback{
        public void onHeaderItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public void setOnListScrollListener(ListScrollListener listener){
        this.scrollListener=listener;
    }

    public void setPullEnabled(boolean enabled){
        this.pullEnabled=enabled;

    }

    /**
     * Scroll offset at which the last up/down callback fired; onScroll needs 100px of movement
     * past it before firing again.
     */
    int lastTriggerY=0;

    /**
     * Returns the cumulative bottom of position, which is the top of position+1; -1 maps to 0 so
     * the first item starts at 0. Positions not yet recorded read as 0 from SparseIntArray.
     */
    private int getItemTop(int position) {
        if(position<0) return 0;
        return itemHeights.get(position);
    }


    /**
     * On ACTION_DOWN, records the list's window position before children see the event. Every
     * event then goes into the lazily created VelocityTracker, which onTouchEvent reads and
     * recycles on ACTION_UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(event.getAction()==MotionEvent.ACTION_DOWN){
            downX = event.getX();
            downY = event.getY();
            draggingVertically = false;
            int[] location=new int[2];
            this.getLocationInWindow(location);
            screenTop=location[1];
            windowTop = screenTop+bodyTopMargin; //撞头开始的位置
        }
        if(velocityTracker==null)
            velocityTracker=VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        return super.dispatchTouchEvent(event);
    }
    private boolean detectionEnabled=false;

    /**
     * 获取listview内容的偏移值
     *
     * @return Y偏移值，向上>0 向下<0
     */
    public int getListViewScrollY() {
        // Offsets are only recorded when detection is on, through setDetectionScrollY(true) or
        // setOnScrollUpDownListener.
        if (detectionEnabled==false) {
            throw new IllegalArgumentException("没有开启滚动距离记录");
        }
        return scrollOffset;
    }

    public void setupHeader() {
        inflateHeader();
    }

    /**
     * Each call inflates and adds another header, and repoints the view fields at the newest one,
     * so later height changes drive only that header. It starts collapsed and registers this view
     * as its own scroll listener.
     */
    private void inflateHeader() {

        this.setFadingEdgeLength(0);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.refreshable_header, null);
        headerView = header.findViewById(R.id.refreshable_header);
        adLayout=(LinearLayout)header.findViewById(R.id.ll_ad);
        topLayout = (LinearLayout)header.findViewById(R.id.ll_top);
        arrowImage = (ImageView)header.findViewById(R.id.refreshable_header_iv);
        progressBar = (ProgressBar)header.findViewById(R.id.refreshable_header_progress);
        headerText = (TextView)header.findViewById(R.id.refreshable_header_text);
        this.addHeaderView(header);
        headerHeight = UiUtils.dipToPx(getContext(), HEADER_HEIGHT_DP);
        setHeaderHeight(0);
        this.setOnScrollListener(this);

        // Cached for the drag test in onTouchEvent, which needs a header because it reads
        // adLayout.
        touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    /**
     * Fires onRefresh synchronously on the handler's thread while the header reaches full height.
     */
    private void startRefresh() {
        arrowImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        headerText.setText("loading...");
        refreshing = true;
        refreshTriggered = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Example with headerHeight 90: height 30 gives topMargin -60, so 30px show; height 120 gives
     * margin 30, pulling past full size. Heights of 1 or less hide the view with GONE. The label
     * changes only when the height crosses headerHeight, and released stops it repeating.
     */
    private void setHeaderHeight(int height) {
        if (height <= 1) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.topMargin = height - headerHeight;
            headerView.setLayoutParams(layoutParams);
        }

        if (!refreshing) {
            if (height > headerHeight && !released) {
                headerText.setText("释放即可刷新");
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(R.drawable.header_refresh_buttom_release);
                released = true;
            } else if (height < headerHeight && released) {
                headerText.setText("下拉可以刷新");
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(R.drawable.header_refresh_buttom_pull);
                released = false;
            }
        }
    }
    /**
     * Row waiting to be scrolled to on the next layout pass; -1 means none.
     */
    private int pendingPosition=-1;
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (pendingPosition==-1) return;
        int position=pendingPosition;
        pendingPosition=-1;
        int firstVisiblePosition=getFirstVisiblePosition()+1;
        int lastVisiblePosition=getLastVisiblePosition();
        if (position>=firstVisiblePosition && position<=lastVisiblePosition)
            return;
        int top=(int)(getHeight()*SCROLL_RATIO);
        if (smoothScroll==false){
            setSelectionFromTop(position, top);
            // Lays children out again so the new selection takes effect in this same pass.
            super.layoutChildren();
        }else {
            int distance=(lastVisiblePosition-firstVisiblePosition)*2;
            if (position<firstVisiblePosition){
                int nearPosition=position+distance;
                if (nearPosition>=getCount())
                    nearPosition=getCount()-1;
                if (nearPosition<firstVisiblePosition) {
                    setSelection(nearPosition);
                    super.layoutChildren();
                }
            }else {
                int nearPosition=position-distance;
                if (nearPosition<0)
                    nearPosition=0;
                if (nearPosition>lastVisiblePosition) {
                    setSelection(nearPosition);
                    super.layoutChildren();
                }
            }
            smoothScrollToPosition(position);
        }
    }

    /**
     * Adds a new header, then sets its ad area height; negative values become 0.
     */
    public void setAdHeight(int h) {
    	inflateHeader();
        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        if (h >= 0){
            layoutParams.height = h;
        }else{
            layoutParams.height = 0;
        }
        adLayout.setLayoutParams(layoutParams);
    }

    /**
     * Adds a new header; the ad view fills the ad area when it has no layout params of its own.
     */
    public void addAdView(View adView) {
    	inflateHeader();
        if (adView != null) {
            if (adView.getLayoutParams() == null)
                adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            adLayout.addView(adView);
        }
    }

    /**
     * Ignored unless a refresh is in progress. Pending height messages are dropped so the
     * spring-back does not fight the collapse, which starts from the current height.
     */
    public void finishRefresh() {
        if (refreshTriggered==false || refreshing==false)
            return;
        refreshTriggered=false;
        progressBar.setVisibility(View.GONE);
        headerText.setText("刷新完成");
        refreshHandler.removeMessages(STATE_IDLE);
        refreshHandler.removeMessages(STATE_REFRESHING);
        refreshHandler.sendMessage(refreshHandler.obtainMessage(STATE_REFRESHING, adLayout.getTop()-bodyTopMargin, 0));
        this.invalidateViews();
    }
    
    public interface RefreshCompleteListener{
    	public void onComplete();
    }

    public void setOnScrollUpDownListener(ScrollUpDownListener listener) {
        scrollUpDownListener = listener;
        setDetectionScrollY(true);
    }
    
    public interface ScrollUpDownListener {
        public void onScrollDown();
        public void onScrollUp();
    }

    public void setOnPullToRefreshListener(PullRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnScrollBottomListener(ScrollBottomListener listener) {
        scrollBottomListener = listener;
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        scrollChangedListener = listener;
    }


    public static interface PullRefreshListener {
        public void onRefresh();
    }

    public static interface ScrollBottomListener {
        public void onScrollToBottom();
    }
    
    public static interface ScrollChangedListener{
        public void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }

    public static interface ListScrollListener{

        public void onListScrolled(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount);

        public void onListScrollStateChanged(AbsListView absListView, int scrollState);
    }

    /**
     * Only Bundles built by onSaveInstanceState are unpacked: heights go back under keys 0..n-1
     * and the wrapped list state goes to super.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if ((state instanceof Bundle)) {
            Bundle bundle = (Bundle) state;
            int[] heights=bundle.getIntArray(ITEM_HEIGHT_KEY);
            for (int x=0; x<heights.length; x++){
                itemHeights.put(x, heights[x]);
            }
            super.onRestoreInstanceState(bundle.getParcelable(SAVED_STATE_KEY));
            return;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Wraps the list state together with itemHeights, written as an array whose index x holds the
     * value stored under key x.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle=new Bundle();
        Parcelable superParcelable=super.onSaveInstanceState();
        bundle.putParcelable(SAVED_STATE_KEY, superParcelable);
        int[] heights=new int[itemHeights.size()];
        for (int x=0; x<itemHeights.size(); x++){
            heights[x]=itemHeights.get(x);
        }
        bundle.putIntArray(ITEM_HEIGHT_KEY, heights);
        return bundle;
    }


    /**
     * The forwarded first index drops the header row, clamped at 0. When detection is on, it
     * stores each visible item's bottom as the previous bottom plus the child's height. The offset
     * is then the bottom of the item above the first visible one, plus how far that child sits
     * above the list. Example: rows of 100px with row 3 first and 40px above the top give
     * 300+40=340.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(scrollListener!=null) scrollListener.onListScrolled(view, firstVisibleItem-1>0?firstVisibleItem-1:0, visibleItemCount, totalItemCount);
        if (detectionEnabled==false)
            return;
        View firstView = view.getChildAt(0);
        if (firstView == null)
            return;
        for (int n=0; n<visibleItemCount; n++){
            itemHeights.put(n+firstVisibleItem, getItemTop(n+firstVisibleItem-1)+view.getChildAt(n).getHeight());
        }
        // 第一个可见项相对列表顶部的位置
        int[] loc=new int[2];
        firstView.getLocationInWindow(loc);
        // No touch has happened yet, so the list position is measured here instead.
        if(screenTop<0){
            int[] screenLoc=new int[2];
            this.getLocationInWindow(screenLoc);
            screenTop=screenLoc[1];
        }
        int realLoc=loc[1]-screenTop;
        int oldTop=-realLoc;
        int top = getItemTop(firstVisibleItem-1)+oldTop;
        if (scrollUpDownListener != null) {
            // Content moved up at least 100px since the last trigger and the offset grew, so it
            // reports scrolling down.
            if (lastTriggerY+100<=top && scrollOffset < top) {
                scrollUpDownListener.onScrollDown();
                lastTriggerY=top;
            } else if (lastTriggerY-100>=top && scrollOffset > top) {
                scrollUpDownListener.onScrollUp();
                lastTriggerY=top;
            }

        }
        scrollOffset = top;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener!=null){
            scrollChangedListener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Reports the bottom only when scrolling stops with the last adapter row visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollListener!=null) scrollListener.onListScrollStateChanged(view, scrollState);
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && scrollBottomListener!=null) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                scrollBottomListener.onScrollToBottom();
            }
        }
    }


    /**
     * Pull handling uses only the drag's Y. Growing the header rewrites the event to CANCEL so the
     * list does not scroll as well. On release, the header refreshes or collapses. Independently,
     * a fling of more than 3000px/s fires the up/down callbacks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){

        if(pullEnabled){
            int[] adviewLoc = new int[2];
            adLayout.getLocationInWindow(adviewLoc);

            switch (event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    downX=event.getX();
                    downY=event.getY();
                    draggingVertically=false;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    lastPullY=0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The ad area at or below windowTop means the list is scrolled to its top; no
                    // pulling while refreshing.
                    if (adviewLoc[1] >= windowTop && refreshing==false) {
                        float curX = event.getX();
                        float curY = event.getY();
                        int xDiff = (int) Math.abs(curX - downX);
                        int yDiff = (int) Math.abs(curY - downY);

                        // Locks in a vertical drag once Y movement passes the touch slop and is
                        // larger than the X movement.
                        if (yDiff > touchSlop && xDiff < yDiff) {
                            draggingVertically=true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (draggingVertically) {
                            // The first dragged frame cancels any running header animation.
                            if(touchDragging==false){
                                refreshHandler.removeMessages(STATE_IDLE);
                                refreshHandler.removeMessages(STATE_REFRESHING);
                                touchDragging=true;
                            }
                            float distance=event.getY()-lastPullY;

                            if (yDiff > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                                pullStartTop = adLayout.getTop()-bodyTopMargin;
                                int height=pullStartTop;
                                if (lastPullY!=0) {
                                    // 按手指移动距离的一半改变刷新头高度
                                    height = pullStartTop + (int) (event.getY() - lastPullY)/2;
                                    if(height<0){
                                        height=0;
                                    }
                                }
                                if (distance > 0) {
                                    setHeaderHeight(height);
                                    // The finger moves down: the header grows and ListView sees
                                    // CANCEL, so the content stays put.
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    downSent=false;
                                } else if(distance<0) {
                                    setHeaderHeight(height);
                                    if(adLayout.getTop()-bodyTopMargin<=0 && downSent==false){
                                        // Once the header is closed on an upward drag, ListView
                                        // gets a fresh DOWN so it starts scrolling the content
                                        // from here.
                                        event.setAction(MotionEvent.ACTION_DOWN);
                                        downSent=true;
                                    }
                                }
                            }

                            lastPullY = event.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchDragging=false;
                    if (refreshing==false){
                        // Past full height: the label switches to loading and the header springs
                        // back to headerHeight, where the handler calls startRefresh.
                        if(released) {
                            arrowImage.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            headerText.setText("loading...");
                            refreshing = true;
                            int nowHeight=adLayout.getTop()-bodyTopMargin;
                            refreshHandler.sendMessage(refreshHandler.obtainMessage(STATE_IDLE, nowHeight, 0));
                        } else if (adLayout.getTop()-bodyTopMargin>=0) {
                            // Not past full height: the partly shown header collapses to 0.
                            refreshHandler.sendMessage(refreshHandler.obtainMessage(STATE_REFRESHING, adLayout.getTop() - bodyTopMargin, 0));
                        }
                    }
                    downSent=false;
                    lastPullY=0;
                    break;
                default:
                    break;

            }
        }

        if(event.getAction()==MotionEvent.ACTION_UP){
            velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
            int velocity=(int)velocityTracker.getYVelocity();
            if(velocityTracker!=null){
                velocityTracker.recycle();
                velocityTracker=null;
            }
            // Positive Y velocity means the finger moved down, reported as onScrollUp; the
            // opposite is reported as onScrollDown.
            if (velocity>3000){
                if(scrollUpDownListener!=null) scrollUpDownListener.onScrollUp();
            }else if(velocity<-3000){
                if(scrollUpDownListener!=null) scrollUpDownListener.onScrollDown();
            }
            
        }
        // Exceptions thrown by ListView's own handling are treated as an unhandled event.
        try {
            return super.onTouchEvent(event);
        }catch(Exception e){
            return false;
        }
    }

    /**
     * The scroll is deferred to layoutChildren through requestLayout; rows 0 and 1 also report
     * onScrollUp.
     */
    public void scrollToItem(int position, boolean smooth){
        pendingPosition=position;
        smoothScroll=smooth;
        requestLayout();
        if (scrollUpDownListener!=null && (position==1 || position==0)){
            scrollUpDownListener.onScrollUp();
        }
    }

    /**
     * The argument is converted from dp to pixels unless it is 0, then becomes the spacer height
     * and the baseline for header heights.
     */
    public void setBodyTopMargin(int px){
        if (px!=0){
            px=UiUtils.dipToPx(getContext(),px);
        }
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)topLayout.getLayoutParams();
        bodyTopMargin=px;
        lp.height=bodyTopMargin;
        topLayout.setLayoutParams(lp);
    }

    public void setDetectionScrollY(boolean enabled) {
        detectionEnabled = enabled;
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        // Adapters not extending BaseAdapter are rejected with IllegalArgumentException.
        if (!(adapter instanceof BaseAdapter)) {
            throw new IllegalArgumentException("参数错误 使用下拉刷新ListView的所有Adapter必须继承自NTBsAdapter");
        } else {
            super.setAdapter(adapter);
        }
    }




}
