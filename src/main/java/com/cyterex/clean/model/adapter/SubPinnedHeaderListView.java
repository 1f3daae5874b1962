package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyterex.clean.view.HeaderAwareItemClickListener;

/**
 * ListView that draws the current group's header pinned at the top while scrolling and routes taps
 * on that header to item or group callbacks. It registers itself as its own scroll listener and
 * chains the caller's listener.
 */
public class SubPinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * view type of the pinned header
     */
    private int pinnedPosition = 0;
    /**
     * VIEW TO PIN
     */
    private View pinnedView;
    /**
     * the y offset of the pin view
     */
    private float pinnedOffset;
    /**
     * wrapper object to support different headers.
     */
    private SectionedAdapter adapter;
    /**
     * Caller's scroll listener; every scroll callback is forwarded to it before the pinning logic
     * runs.
     */
    private OnScrollListener onScrollListener;

    // Following attributes are used to deal with touch events
    private View pinnedHeaderView;

    /**
     * Set only between a down inside the pinned header and the up, cancel or slop-exceeding move
     * that ends that gesture.
     */
    private View touchedView;
    /**
     * Vertical distance in pixels a touch may move before the pinned header hands the gesture back
     * to the list.
     */
    private int touchSlop;

    private final Rect hitRect = new Rect(); // A mutable to avoid garbage collection
    private final PointF downPoint = new PointF(); // The x, y of the first ACTION_DOWN touch event
    /**
     * A copy from MotionEvent.obtain, owned here and recycled in clearTouchState.
     */
    private MotionEvent downEvent; // The first down MotionEvent

    private int widthMode; // MeasureSpec mode used to measure the pinned header element
    private int heightMode; // MeasureSpec mode used to measure the pinned header element

    /**
     * is pinnedType enable
     */
    private boolean pinHeaders;

    /**
     * pinned group position
     */
    private int pinnedGroup;

    public SubPinnedHeaderListView(Context context) {
        super(context);
        pinHeaders = true;
        pinnedGroup = 0;
        // super is called because this class's own setOnScrollListener only stores the caller's
        // listener, and pinning depends on receiving scroll events.
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinHeaders = true;
        pinnedGroup = 0;
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pinHeaders = true;
        pinnedGroup = 0;
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    /**
     * dip转为PX
     */
    private int dpToPx(int dp) {
        // Scales by xdpi / 160; e.g. at 320 xdpi, 10 dp gives 20 px.
        float density = getResources().getDisplayMetrics().xdpi;
        return Math.round((float) dp * ((float) density / 160f));
    }

    /**
     * Ends a pinned-header gesture: forgets the target and recycles the saved down event so it is
     * not replayed later.
     */
    private void clearTouchState() {
        touchedView = null;
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * @param view 保持顶部视图
     */
    private void measurePinnedView(View view) {
        // Remeasures only when the header asked for layout; otherwise its previous size and
        // position are kept.
        if (view.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            int heightSpec;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A fixed positive layout height is used exactly; otherwise the header may take
            // whatever height it needs.
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            try {
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                // -1 means the header has no checkbox, and pinnedHeaderView then keeps its
                // previous value.
                int checkBoxId = adapter.getCheckBoxId();
                if (checkBoxId != -1)
                    pinnedHeaderView = view.findViewById(checkBoxId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @param target 需要测量的view
     * @param x      x坐标
     * @param y      y坐标
     * @return true if the MotionEvent lands within the bounds of the specified target View, false if the MotionEvent lies outside the bounds of the given target view.
     */
    private boolean isTouchInPinnedView(View target, float x, float y) {
        // The hit rect is shifted by pinnedOffset, grown 8 dp upward and by top padding plus 6 dp
        // downward, then narrowed by horizontal padding. E.g. with offset -20, no padding and 1 px
        // per dp, a 0..40 rect becomes -28..26.
        target.getHitRect(hitRect);
        hitRect.top += (pinnedOffset - dpToPx(8));
        hitRect.bottom += (pinnedOffset + getPaddingTop() + dpToPx(6));
        hitRect.left += getPaddingLeft();
        hitRect.right -= getPaddingRight();
        return hitRect.contains((int) x, (int) y);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children so it covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (adapter != null && pinHeaders && pinnedView != null) {
            int saveCount = canvas.save();
            // Shifted by pinnedOffset, which onScroll sets so the next group header appears to
            // push this one up.
            canvas.translate(0, pinnedOffset);
            canvas.clipRect(0, 0, getWidth(), pinnedView.getMeasuredHeight());

            // Rendered off-screen and drawn at alpha 242 (0.95 * 255) so the rows beneath show
            // faintly.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), pinnedView
                    .getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            pinnedView.draw(new Canvas(bitmap));
            Paint paint = new Paint();
            paint.setAlpha((int) (0.95 * 255));
            Matrix matrix = new Matrix();
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float touchX = ev.getX();
        float touchY = ev.getY();

        // Only ACTION_DOWN can start a header gesture, and only when none is in progress and a
        // header is pinned.
        switch (ev.getAction()) {
            // Detect if the down is inside pinned header and save it for later
            case MotionEvent.ACTION_DOWN:

                if (touchedView == null && pinnedView != null) {
                    // The checkbox is tested first, so a tap on it takes precedence over a tap on
                    // the rest of the header.
                    if (pinnedHeaderView != null && isTouchInPinnedView(pinnedHeaderView, touchX, touchY)) {
                        touchedView = pinnedHeaderView;
                        downPoint.x = touchX;
                        downPoint.y = touchY;
                        downEvent = MotionEvent.obtain(ev);
                    } else if (isTouchInPinnedView(pinnedView, touchX, touchY)) {
                        touchedView = pinnedView;
                        downPoint.x = touchX;
                        downPoint.y = touchY;
                        downEvent = MotionEvent.obtain(ev);
                    }
                }
        }
        // While a header gesture is active, every event is consumed here, and the list sees only
        // what is passed to super explicitly.
        if (touchedView != null) {
            switch (ev.getAction()) {
                // Check if we are still inside the pinned header view and if we are just forward the event to it
                case MotionEvent.ACTION_UP:

                    // If we are still in the pinned header view, dispatch the events to it
                    super.dispatchTouchEvent(ev);
                    // A release outside the enlarged header area ends the gesture without any
                    // click.
                    if (isTouchInPinnedView(touchedView, touchX, touchY)) {
                        touchedView.dispatchTouchEvent(ev);
                        playSoundEffect(SoundEffectConstants.CLICK);

                        //Separate CheckedBox click event and ItemClick event
                        if (touchedView != pinnedHeaderView) {
                            // A header tap goes to the section (or, for two-level lists, the group)
                            // callback of the item click listener.
                            OnItemClickListener item = getOnItemClickListener();
                            if (item instanceof SectionClickListener) {
                                ((SectionClickListener) item).onSectionClick(this, pinnedView, pinnedGroup, 0L);
                            } else if (item instanceof HeaderAwareItemClickListener) {
                                ((HeaderAwareItemClickListener) item).onGroupClick(this, pinnedView, pinnedGroup, 0L);
                            }
                        } else {
                            if (null != adapter.getSelectionHandler()) {
                                adapter.getSelectionHandler().onGroupClick(pinnedHeaderView, adapter, pinnedGroup);
                            } else {
                                // Checkbox taps require a selection handler on the adapter;
                                // without one, this up event throws.
                                throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                            }
                        }
                        invalidate();
                    }
                    clearTouchState();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    clearTouchState();
                    break;
                case MotionEvent.ACTION_MOVE:
                /*
                 * If our down was in the pinned header, and we move from
                 * where we touched down, stop processing this gesture
                 * and let the ListView handle it.
                 */
                    if (Math.abs(touchY - downPoint.y) > touchSlop) {

                        // Make a fake cancel event
                        MotionEvent me = MotionEvent.obtain(ev);
                        me.setAction(MotionEvent.ACTION_CANCEL);

                        // Send the cancel event to the pinned header
                        touchedView.dispatchTouchEvent(me);
                        // The copy came from obtain, so it goes back to the pool at once.
                        me.recycle();

                        // Process the events ignored before
                        super.dispatchTouchEvent(downEvent);
                        super.dispatchTouchEvent(ev);
                        clearTouchState();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The modes are saved so the pinned header is measured with the list's width mode.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        this.widthMode = widthMode;
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        this.heightMode = heightMode;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Forwarded first so the caller sees every scroll, even when no header is pinned.
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        //如果adapter为空或者没有孩子节点或者pinHeaders为false，或者第一个可见项是列表头
        if (adapter == null || adapter.getCount() == 0 || !pinHeaders
                || firstVisibleItem < getHeaderViewsCount()) {
            // Pinning is dropped, and any rows hidden earlier are made visible again.
            this.pinnedView = null;
            pinnedOffset = 0f;
            for (int i = firstVisibleItem; i < firstVisibleItem
                    + visibleItemCount; i++) {
                View itemView = getChildAt(i - firstVisibleItem);
                if (itemView != null) {
                    itemView.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        int listHeaderCount = getHeaderViewsCount();

        // Converts to an adapter position by skipping the ListView header rows; e.g. 2 headers
        // with first visible 5 gives 3.
        firstVisibleItem = firstVisibleItem - listHeaderCount;
        /**
         * sectionPosition position for the group to be pinned
         */
        int sectionPosition = adapter.getGroupPosition(firstVisibleItem);
        int viewType = adapter.getGroupViewType(sectionPosition);

        // The current pinned view can only be reused for the same header type
        View bottomView = null;
        // The previous pinned view is passed back for reuse only if its view type matches.
        boolean isSameHeader = pinnedPosition == viewType;
        if (isSameHeader) {
            bottomView = pinnedView;
        }
        // Remeasure when the group changes or when nothing could be reused.
        boolean isNewGroup = sectionPosition != pinnedGroup || bottomView == null;

        View groupView = adapter.getGroupView(sectionPosition, bottomView, this);

        if (isNewGroup) {
            //新分组或者没有可复用的视图时，测量并记录当前分组
            measurePinnedView(groupView);
            pinnedGroup = sectionPosition;
        }

        pinnedView = groupView;
        // This returns at once unless the view has requested layout.
        measurePinnedView(pinnedView);
        pinnedPosition = viewType;
        pinnedOffset = 0f;

        // A visible group row whose top lies above 0 and no lower than the pinned height pushes
        // the header up; a row at or above the top is hidden under the pinned copy. E.g. height 40
        // and top 25 give an offset of 25 - 40 = -15.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (adapter.isGroupPosition(i)) {
                View child = getChildAt(i - firstVisibleItem);
                float headerTop = child.getTop();
                float pinnedViewHeight = pinnedView.getMeasuredHeight();
                // Visibility is reset on every pass because recycled rows may have been hidden
                // earlier.
                child.setVisibility(View.VISIBLE);
                if (pinnedViewHeight >= headerTop && headerTop > 0) {
                    pinnedOffset = headerTop - child.getHeight();
                } else if (headerTop <= 0) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
        invalidate();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedView = null;
        // The adapter must be a SectionedAdapter or this cast throws; the cleared pinnedView keeps
        // an old header from being reused.
        this.adapter = (SectionedAdapter) adapter;
        super.setAdapter(adapter);
    }


    /**
     * Overload taking the section listener that dispatchTouchEvent calls for header taps.
     */
    public void setOnItemClickListener(SectionClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the caller's listener; this view stays registered as the real scroll
        // listener.
        onScrollListener = l;
    }

    /**
     * Drawing stops at once, and the pinned state is cleared on the next scroll callback.
     */
    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
    }

}
