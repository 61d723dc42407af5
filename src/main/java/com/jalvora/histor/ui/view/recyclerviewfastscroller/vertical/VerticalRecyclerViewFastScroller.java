/*
 * A vertical fast-scroll bar for a RecyclerView: it moves its handle as the list scrolls, and it
 * scrolls the list when the handle is dragged. Each layout pass rebuilds the progress and
 * screen-position calculators from the bar's current bounds. The listener from getOnScrollListener
 * turns list movement into a progress value that places the handle. The touch listener on the
 * container turns a drag's Y into a progress, maps that to an adapter position and jumps the list
 * there. For sectioned grids the position comes from adding fixed title and row heights over the
 * adapter's sections, with an extra header offset when isFromBaby is set. The container fades in
 * when a list drag or handle press starts and fades out after a delay, and mScrollbarVisible, set
 * from item counts and adapter-change calls, decides whether it appears at all.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.RecyclerViewScroller;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress.ScrollProgressCalculator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress.TouchableScrollProgressCalculator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress.VerticalLinearLayoutManagerScrollProgressCalculator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress.VerticalScrollProgressCalculator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;
import com.socks.library.KLog;

/**
 * FrameLayout for showing a fast scroll bar for RecyclerViews. The scroller
 * can be added to the layout in XML using this class as any other view and then bound to
 * a RecyclerView using {#setRecyclerView()} method.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout implements RecyclerViewScroller {
    /**
     * Height placed in front of all sections when isFromBaby is set; calculateScrollToPosition
     * maps any target height within it to position 0.
     */
    public static final int BABY_HEADER_HEIGHT = 270;

    /**
     * Receives the adapter position the last handle drag scrolled to, once the finger lifts or the
     * gesture is cancelled.
     */
    public interface OnPositionListener {
        void onPosition(int position);
    }

    private OnPositionListener onPositionListener;
    /**
     * Delay in milliseconds between the list going idle, or the handle being released, and the
     * start of the fade-out.
     */
    private static final int sScrollbarHideDelay = 1200;
    /**
     * Fade-out length in milliseconds; when it ends or is cancelled the container is set to GONE.
     */
    private static final int sScrollbarHideAnimDuration = 300;
    /**
     * Fade-in length in milliseconds used by showScrollbar.
     */
    private static final int sScrollbarStartAnimDuration = 100;
    /**
     * The constructor reads this styleable by index, so the order of its attributes decides which
     * value each index returns.
     */
    private static final int[] STYLEABLE = R.styleable.VerticalRecyclerViewFastScroller;

    /**
     * Both calculators stay null until the first onLayout, so moveHandleToPosition does nothing
     * and getScrollProgress returns 0 before then.
     */
    @Nullable private VerticalScrollProgressCalculator mScrollProgressCalculator;
    /**
     * Turns a progress value back into the handle's Y coordinate, within the same bounds the
     * progress calculator uses.
     */
    @Nullable private VerticalScreenPositionCalculator mScreenPositionCalculator;
    /**
     * Last animator started by showScrollbar or hideScrollbar; hideScrollbar's listener clears it
     * when that fade ends or is cancelled, and a new drag cancels it before the bar is shown
     * again.
     */
    private ViewPropertyAnimator mScrollbarAnimator;
    /**
     * True while the handle is being dragged; during that time the scroll listener does not
     * reposition the handle, so the list's own scroll progress cannot overwrite the position the
     * finger sets.
     */
    public boolean isHandlerTouch=false;
    private SectionIndicator mSectionIndicator;
    /**
     * Set by sortModeChange for the name modes; while it is set, a list drag hides the container
     * instead of showing it.
     */
    private boolean isSortByName=false;
    /**
     * Once onAdapterDataChange has run this stays true, and onScrolled stops recomputing
     * mScrollbarVisible from the adapter count.
     */
    private boolean isFromImage=false;
    /**
     * Last ordinary path passed to onAdapterDataChange; a different path resets the list and
     * handle to the top.
     */
    private String lastPath="";
    public boolean isFromBaby() {
        return isFromBaby;
    }

    public void setFromBaby(boolean fromBaby) {
        isFromBaby = fromBaby;
    }

    /**
     * When set, onCreateScrollProgressCalculator passes the flag to the linear calculator, and
     * calculateScrollToPosition skips section entry 0 and adds BABY_HEADER_HEIGHT.
     */
    private boolean isFromBaby =false;
    protected TouchableScrollProgressCalculator getScrollProgressCalculator() {
        return mScrollProgressCalculator;
    }

    /**
     * Places both the handle view and its image at the Y the screen-position calculator gives for
     * this progress, so the two move together; does nothing before the first layout.
     */
    public void moveHandleToPosition(float progress) {
        if (mScreenPositionCalculator == null)
            return;
        KLog.e("zyqScroll",progress+" ,mIVHandle.visibility == "+mIVHandle.getVisibility());
        KLog.e("zyqScroll","mIVHandle.setY( "+mScreenPositionCalculator.getYPositionFromScrollProgress(progress)+")");
        mHandle.setY(mScreenPositionCalculator.getYPositionFromScrollProgress(progress));
        mIVHandle.setY(mScreenPositionCalculator.getYPositionFromScrollProgress(progress));
    }
    /**
     * Every layout pass rebuilds both calculators, so their bounds follow any change in the bar's
     * size or position.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        KLog.e("zyqScroll",""+left+","+top+","+right+","+bottom);
        onCreateScrollProgressCalculator();
    }

    /**
     * Method to be overriden by sub-classes to create a calculator object
     * to determine the grip position.
     * By default, it assumes that the user wants the scroller to be moved
     * linearly to and fro.
     */
    protected void onCreateScrollProgressCalculator() {
        KLog.e("zyqScroll",mBar.getY()+"    "+mBar.getHeight());

        // The handle's top may range from the bar's top to the bar's bottom minus the handle image
        // height, which keeps the whole image inside the bar; e.g. a bar at Y 40 that is 1000
        // high, with an 80 high handle, gives bounds 40 to 960.
        VerticalScrollBoundsProvider scrollBoundsProvider = new VerticalScrollBoundsProvider(
                mBar.getY(),
                mBar.getY() + mBar.getHeight() -
                        mIVHandle.getHeight()
        );
        // Each rebuild creates a fresh calculator without the baby-album flag, so the flag is set
        // again below after every layout.
        mScrollProgressCalculator = new VerticalLinearLayoutManagerScrollProgressCalculator(scrollBoundsProvider);
        if(isFromBaby()){
            ((VerticalLinearLayoutManagerScrollProgressCalculator)mScrollProgressCalculator).setFromBabyAlbum(isFromBaby());
        }
        // Sharing one bounds provider keeps the progress-to-Y and Y-to-progress conversions on the
        // same range.
        mScreenPositionCalculator = new VerticalScreenPositionCalculator(scrollBoundsProvider);
    }

    /**
     * The image handle's position and height drive the touch hit test and the bounds, and mHandle
     * is moved along with it.
     */
    private ImageView mIVHandle;
    private View mHandle;
    private FrameLayout fastscroll_handle;
    /**
     * Defines the vertical range the handle can travel.
     */
    private View mBar;
    /**
     * Container holding the bar and the handle; its visibility and alpha show and hide the
     * scrollbar, and the touch listener is attached to it.
     */
    private FrameLayout mFastLayout;
    /**
     * Decides whether the scrollbar may appear at all; onScrolled or onAdapterDataChange set it to
     * true when there are more than 25 items.
     */
    private boolean mScrollbarVisible;
    /**
     * Created once by getOnScrollListener and reused on later calls.
     */
    protected RecyclerView.OnScrollListener mOnScrollListener;
    protected RecyclerView mRecyclerView;
    /**
     * Adapter position set by scrollTo during a drag and reported to onPositionListener on
     * release; if a gesture ends without a move, it keeps its earlier value.
     */
    private int targetPosition;
    public VerticalRecyclerViewFastScroller(final Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(final Context context,
                                            final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the scroller layout into this FrameLayout, looks up its child views and applies the
     * styled attributes; the container starts GONE.
     */
    public VerticalRecyclerViewFastScroller(final Context context,
                                            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                STYLEABLE, 0, 0);

        try {
            // A layout resource given in the attributes replaces the default one, and it must hold
            // the same view ids or the lookups below return null.
            final int layoutResource = typedArray.getResourceId(
                    0, R.layout.vertical_recycler_fast_scroller_layout);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaching to this view makes the inflated views children of the scroller, so
            // findViewById below finds them.
            inflater.inflate(layoutResource, this, true);

            mBar = findViewById(R.id.scroll_bar);
            mHandle = findViewById(R.id.scroll_handle);
            fastscroll_handle=(FrameLayout)findViewById(R.id.fastscroll_handle);
            mIVHandle=(ImageView)findViewById(R.id.image_scroll_handle);

            mFastLayout= (FrameLayout) findViewById(R.id.fast_layout);
            // the scrollbar stays hidden until the list is scrolled
            mFastLayout.setVisibility(View.GONE);
            // Starts true, so a handle press can show the bar before any scroll or adapter
            // callback has set it from an item count.
            mScrollbarVisible=true;
            Drawable handleDrawable = typedArray.getDrawable(0);
            int handleColor = typedArray.getColor(2, Color.GRAY);
            // Each applyCustomAttributesToView call uses the drawable when the attribute is set
            // and otherwise the color, which defaults to gray.
            applyCustomAttributesToView(mBar, handleDrawable, handleColor);
            Drawable barDrawable = typedArray.getDrawable(1);
            applyCustomAttributesToView(mBar, handleDrawable, handleColor);
            barDrawable = typedArray.getDrawable(4);
            int barColor = typedArray.getColor(5, Color.GRAY);
            applyCustomAttributesToView(mHandle, barDrawable,barColor);
        } finally {
            // Recycling in finally releases the TypedArray even if inflation or a lookup throws.
            typedArray.recycle();
        }
        // The listener sits on the container, so touches reach it only while the container is
        // visible.
        mFastLayout.setOnTouchListener(onTouchListener);

    }
    /**
     * Set a color for the scroller handle element
     * @param color int value representing the color
     */
    public void setHandleColor(final int color) {
        mHandle.setBackgroundColor(color);
    }

    /**
     * Set a drawable for the scroller handle element
     * @param drawable drawable to be used as background
     */
    public void setHandleBackground(final Drawable drawable) {
        setViewBackground(mHandle, drawable);
    }

    /**
     * Set a color for the scroller bar element
     * @param color int value representing the color
     */
    public void setBarColor(final int color) {
        mBar.setBackgroundColor(color);
    }

    /**
     * Set a drawable for the scroller bar element
     * @param drawable drawable to be used as background
     */
    public void setBarBackground(final Drawable drawable) {
        setViewBackground(mBar, drawable);
    }

    /**
     * Set the RecyclerView for this scroller to bind to.
     * A null RecyclerView is ignored.
     */
    @Override
    public void setRecyclerView(final RecyclerView recyclerView) {
        // A null argument keeps any earlier list. The method only stores the reference; the handle
        // follows the list only once the listener from getOnScrollListener has been added to that
        // list.
        if (recyclerView == null) {
            return;
        }

        mRecyclerView = recyclerView;
    }

    public void setPositionListener(OnPositionListener listener){
        this.onPositionListener=listener;
    }
    public void setSectionIndicator(final SectionIndicator indicator) {
        mSectionIndicator=indicator;
    }

    /**
     * Returns the section indicator object for the scroller
     * in case the user wants to perform some operations using it
     * @return SectionIndicator instance
     */
    @Nullable
    public SectionIndicator getSectionIndicator() {
        return mSectionIndicator;
    }

    /**
     * Fades the indicator in on ACTION_DOWN and out on ACTION_UP; other actions, ACTION_CANCEL
     * included, leave its alpha unchanged, and a null indicator is ignored.
     */
    private void showOrHideIndicator(@Nullable SectionIndicator popup, MotionEvent event) {
        if (popup==null)
            return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                popup.animateAlpha(1.f);
                break;
            case MotionEvent.ACTION_UP:
                popup.animateAlpha(0.f);
                break;
        }
    }
    /**
     * A non-null drawable wins; the color is applied only when the drawable is null.
     */
    private void applyCustomAttributesToView(final View view,
                                             final Drawable drawable, final int color) {
        if (drawable != null) {
            setViewBackground(view, drawable);
        } else {
            view.setBackgroundColor(color);
        }
    }
    /**
     * Returns 0 until the first layout has created the calculator.
     */
    public float getScrollProgress(float touchY) {
        if (getScrollProgressCalculator()!=null)
            return getScrollProgressCalculator().calculateScrollProgress(touchY);
        return 0;
    }
    @TargetApi(16)
    private void setViewBackground(final View view, final Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable for the same
        // effect.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Animation for hiding the scrollbar
     */
    private void hideScrollbar() {
        KLog.e("zyqvrfs","hide");
        // Fades the container to alpha 0 and only then sets it GONE, so it stops receiving touches
        // as it disappears.
        mScrollbarAnimator = mFastLayout.animate().
                translationX(0).alpha(0f).setDuration(sScrollbarHideAnimDuration).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        KLog.e("zyqvrfs","animationEnd FrameLayout fastLayout GONE");
                        mFastLayout.setVisibility(View.GONE);
                        mScrollbarAnimator = null;
                    }

                    // A cancel, as from cancelAnimation when a new press starts, also hides the
                    // container, and the visibility check that follows the cancel then calls
                    // showScrollbar again.
                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        super.onAnimationCancel(animation);
                        KLog.e("zyqvrfs","animationCancel FrameLayout fastLayout GONE");
                        mFastLayout.setVisibility(View.GONE);

                        mScrollbarAnimator = null;
                    }
                });
    }

    /**
     * wrap every task associated with
     * setting the visibility of the scrollbar
     */
    public void setHideScrollbar(boolean hideScrollbar) {
        // When a list is bound, the argument is ignored and visibility depends on whether the
        // content is taller than the list.
        if(mRecyclerView!=null){
            // For a grid, the bar shows when the last visible item's bottom reaches or passes the
            // list height, meaning the content does not end above the list's bottom edge.
            if(mRecyclerView.getLayoutManager() instanceof GridLayoutManager){
                GridLayoutManager layoutManager= (GridLayoutManager) mRecyclerView.getLayoutManager();
                int lastPosition=layoutManager.findLastVisibleItemPosition();
                View view=layoutManager.findViewByPosition(lastPosition);
                // If no view is found for the last position, as with an empty list, the bar is
                // hidden and the method stops here.
                if(view==null){
                    mFastLayout.setVisibility(View.GONE);
                    return;
                }
                int itemBottom=view.getBottom();
                int itemHeight=mRecyclerView.getHeight();
                if(itemBottom>=itemHeight){
                    mFastLayout.setVisibility(View.VISIBLE);
                }else{
                    mFastLayout.setVisibility(View.GONE);
                }
            }else{
                // Any layout manager other than a grid is cast to LinearLayoutManager.
                LinearLayoutManager layoutManager= (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int lastPosition=layoutManager.findLastCompletelyVisibleItemPosition();
                View view=layoutManager.findViewByPosition(lastPosition);
                if(view==null){
                    mFastLayout.setVisibility(View.GONE);
                    return;
                }
                int itemHeight=view.getHeight();
                int recyclerHeight=mRecyclerView.getHeight();
                // Estimates content height as the last fully visible position times one item
                // height; e.g. position 5 with items 200 high gives 1000, which exceeds a list
                // height of 900, so the bar shows.
                if(lastPosition*(itemHeight)>recyclerHeight){
                    mFastLayout.setVisibility(View.VISIBLE);
                }else{
                    mFastLayout.setVisibility(View.GONE);
                }
            }

        }else{
            // Without a bound list, only the argument decides.
            mFastLayout.setVisibility(hideScrollbar ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * wrap every task associated with
     * showing the scroll bar
     */
    private void showScrollbar() {
        KLog.e("zyqvrfs","showScrollBar");
        KLog.e("zyqvrfs","mRecyclerView.computeVerticalScrollRange() : "+mRecyclerView.computeVerticalScrollRange());
        KLog.e("zyqvrfs","mRecyclerView.getHeight() : "+mRecyclerView.getHeight());
        KLog.e("zyqvrfs","delta : "+(mRecyclerView.computeVerticalScrollRange() - mRecyclerView.getHeight()));
        KLog.e("zyqvrfs","mFastLayout.getVisibility()== View.GONE : "+(mFastLayout.getVisibility()== View.GONE));
        // only show it when the content is taller than the list
        if (mRecyclerView.computeVerticalScrollRange() - mRecyclerView.getHeight() > 0
                && mFastLayout.getVisibility() ==View.GONE) {
            // The container is made visible before the fade-in, which animates alpha from its
            // current value (0 after a finished hide) up to 1.
            mFastLayout.setTranslationX(0);
            mFastLayout.setVisibility(VISIBLE);
            // Setting a new, empty listener replaces the hide listener on this view's single
            // animator; otherwise that listener would set the container GONE when this fade-in
            // ends.
            mScrollbarAnimator = mFastLayout.animate().translationX(0).alpha(1)
                    .setDuration(sScrollbarStartAnimDuration).
                            setListener(new AnimatorListenerAdapter() {
                            });
            KLog.e("zyqvrfs","animator animated");
        }
    }

    /**
     * Method to determine whether the passed View is
     * visible or not
     * @param targetView
     * @return the visibility status of the view
     */
    private boolean isViewVisible(final View targetView) {
        // A null view counts as not visible.
        return targetView != null && targetView.getVisibility() == View.VISIBLE;
    }

    /**
     * Method to cancel an animation associated with the passed
     * ViewPropertyAnimator object
     * @param anim
     */
    private void cancelAnimation(final ViewPropertyAnimator anim) {
        if (anim != null) {
            anim.cancel();
        }
    }


    @Override
    public void sortModeChange(int mMode) {
        // Only the two name sort modes set the flag, and every other mode clears it.
        if(mMode==HSModeType.NameMode.getModeType()||mMode==HSModeType.NameModeReverseOrder.getModeType()){
            isSortByName=true;
        }else{
            isSortByName=false;
        }
    }

    /**
     * Handles touches on the container: a press must land on the handle, each move maps the
     * finger's Y to a progress and scrolls the list, and release schedules the fade-out and
     * reports the position reached.
     */
    private OnTouchListener onTouchListener=new OnTouchListener() {
        private int lastX=0;
        private int lastY=0;
        private int panelTop,panelLeft,panelBottom,panelRight;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KLog.e("zyqpl","onTouch");
            SectionIndicator popup = getSectionIndicator();
            int x= (int) event.getX();
            int y= (int) event.getY();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Presses left of the handle image's X are refused, and returning false leaves
                    // them unhandled by this listener.
                    if(event.getX()<mIVHandle.getX()){
                        return false;
                    }else{
                        // only touches within 60px of the handle centre grab it
                        if(event.getY()-mIVHandle.getHeight()/2-mIVHandle.getY()>60||mIVHandle.getHeight()/2+mIVHandle.getY()-event.getY()>60){
                            // E.g. a handle image at Y 300 that is 80 high has its centre at 340,
                            // so presses between Y 280 and 400 grab it, and a press at 410 is
                            // refused.
                            return false;
                        }else{
                            showOrHideIndicator(popup, event);
                            lastX=x;
                            lastY=y;
                            // From here until release, the scroll listener leaves the handle
                            // alone.
                            isHandlerTouch=true;
                            // A pending hide is dropped and a running fade cancelled before the
                            // visibility check, because cancelling a fade sets the container GONE
                            // and the check then calls showScrollbar to bring it back.
                            getHandler().removeCallbacks(mScrollbarHider);
                            cancelAnimation(mScrollbarAnimator);
                            if (!isViewVisible(mFastLayout)) {
                                showScrollbar();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    KLog.e("zyqFast","ACTION_MOVE");
                    showOrHideIndicator(popup, event);
                    int dx=x-lastX;
                    int dy=y-lastY;
                    panelTop=v.getTop()+dy;
                    panelBottom=panelTop+v.getHeight();
                    panelLeft=v.getLeft()+dx;
                    panelRight=panelLeft+v.getWidth();
                    lastX=x;
                    lastY=y;
                    if (!isViewVisible(mFastLayout)) {
                        showScrollbar();
                    }
                    // Subtracting half the handle height makes the handle's centre, not its top,
                    // follow the finger.
                    float scrollProgress=getScrollProgress(event.getY()-mIVHandle.getHeight()/2);
                    // The list is scrolled first, which also updates targetPosition and the
                    // section indicator, and then the handle is placed at the same progress.
                    scrollTo(scrollProgress,true,event);
                    moveHandleToPosition(scrollProgress);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    showOrHideIndicator(popup, event);
                    isHandlerTouch=false;
                    if (mScrollbarVisible) {
                        KLog.e("zyqvrfs","MotionEvent.ACTION_CANCEL ");
                        // Schedules the fade-out while the bar is enabled; a new press within the
                        // delay removes it again.
                        getHandler().postDelayed(mScrollbarHider, sScrollbarHideDelay);
                    }
                    // Reports the last position scrollTo computed, which may come from an earlier
                    // drag if this gesture had no move.
                    if(onPositionListener!=null){
                        onPositionListener.onPosition(targetPosition);
                    }
                    break;
            }

            // Every event not refused at ACTION_DOWN is consumed.
            return true;
        }
    };
    /**
     * GridLayoutManager extends LinearLayoutManager, so grids take this branch too; the target is
     * clamped to the last adapter index and scrolled to the top of the list with zero offset.
     */
    public void scrollTo(float scrollProgress, boolean animate, MotionEvent event) {
        KLog.e("zyqFastScroller","scrollProgress : "+ scrollProgress);
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            targetPosition = getPositionFromScrollProgress(scrollProgress, event);
            if (targetPosition >= mRecyclerView.getAdapter().getItemCount()) {
                targetPosition = mRecyclerView.getAdapter().getItemCount() - 1;
            }
            linearLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
        }
        // Also runs for other layout managers, using whatever value targetPosition held before.
        updateSectionIndicator(targetPosition, scrollProgress);
    }

    /**
     * Moves the indicator by progress and, when the adapter implements SectionIndexer, shows the
     * section label at the position; grids clamp positions past the end to the last label, while
     * other lists leave the label unchanged.
     */
    private void updateSectionIndicator(final int position, final float scrollProgress) {
        if (mSectionIndicator != null) {
            mSectionIndicator.setProgress(mScreenPositionCalculator, scrollProgress);
            if (mRecyclerView.getAdapter() instanceof SectionIndexer) {
                final SectionIndexer sectionIndexer = (SectionIndexer) mRecyclerView.getAdapter();
                Object[] sections = sectionIndexer.getSections();
                if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {

                    if (position >= sections.length) {
                        mSectionIndicator.setSection(sections[sections.length - 1]);
                    } else {
                        mSectionIndicator.setSection(sections[position]);
                    }
                } else {
                    if (position >= sections.length) {
                        return;
                    }
                    mSectionIndicator.setSection(sections[position]);
                }
            }
        }
    }
    /**
     * Grids go through the section-height model; other lists scale progress linearly over the item
     * indexes and truncate, e.g. 0.5 with 101 items gives 50, and 0.999 with 10 items gives 8.
     */
    private int getPositionFromScrollProgress(float scrollProgress, final MotionEvent event) {
        int targetPos = 0;
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            targetPos=calculateScrollToPosition(mRecyclerView,scrollProgress, event);
            KLog.e("zyqFastScroll","getPositionFromScrollProgress : "+targetPos);
        } else {
            targetPos = (int) (scrollProgress * (mRecyclerView.getAdapter().getItemCount() - 1));
        }
        return targetPos;
    }
    /**
     * Fixed heights of a section title and of one grid row in the model; only their ratio matters,
     * since the target height is progress times a total built from them.
     */
    private static final int TITLE_HEIGHT=117;
    private static final int IMAGE_ITEM_HEIGHT=270;

    /**
     * Maps a scroll progress onto an adapter position of a sectioned grid, assuming
     * every section title is TITLE_HEIGHT and every grid row IMAGE_ITEM_HEIGHT high.
     * Each section entry carries the number of items following it.
     */
    public int calculateScrollToPosition(RecyclerView recyclerView, float scrollProgress, MotionEvent event) {
        // Returns 0 only when there is neither an indicator nor a SectionIndexer adapter.
        if (mSectionIndicator == null) {
            if (!(recyclerView.getAdapter() instanceof SectionIndexer)) {
                return 0;
            }
        }
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        final SectionIndexer sectionIndexer = (SectionIndexer) recyclerView.getAdapter();
        Object[] sections = sectionIndexer.getSections();
        // The sections array holds one entry per adapter position: each header entry is followed
        // by as many item entries as its getCount gives, so the next header sits count + 1 entries
        // later.
        int itemsCount = sections.length;

        KLog.i("zyqFast", "itemsCount : " + itemsCount);
        int startIndex=0;
        int iHeaderHeight=0;
        // With isFromBaby set, entry 0 is the extra header, so the section walk starts at index 1
        // and BABY_HEADER_HEIGHT is added in front.
        if(isFromBaby()){
            // the baby album starts with an extra header entry
            startIndex=1;
            iHeaderHeight=BABY_HEADER_HEIGHT;
        }
        HSFileItemForOperation itemForOperation = (HSFileItemForOperation) sections[startIndex];
        // A first entry with both date and count at 0 sends the whole mapping to the variant that
        // groups items by header id.
        if (itemForOperation.getDate() == 0 && itemForOperation.getCount() == 0) {
            // section entries carry no item count
            return calculateScrollToPositioWithoutFrame(recyclerView, scrollProgress);
        }
        // First pass: count the sections and the grid rows they take, rounding each section's
        // items up to whole rows of span count.
        int section_index = 0;
        int total_rows = 0;
        int mSpanCount = layoutManager.getSpanCount();
        int j = startIndex;
        while (j < itemsCount) {
            section_index = section_index + 1;
            int count = itemForOperation.getCount();
            int full_rows = count / mSpanCount;
            if (count % mSpanCount == 0) {
                total_rows += full_rows;
            } else {
                total_rows += (full_rows + 1);
            }
            // Jumping past the header and its items lands on the next header, and the walk ends
            // once that index reaches the end of the array.
            j = j + count + 1;
            if (j > itemsCount || j == itemsCount) {
                break;
            }
            itemForOperation = (HSFileItemForOperation) sections[j];
        }
        // Worked example used below: span 4, a header with count 4 at 0, items 1 to 4, then a
        // header with count 2 at 5 and items 6 and 7; that is 2 sections and 2 rows, so maxHeight
        // = 2*270 + 2*117 = 774.
        float maxHeight = total_rows * IMAGE_ITEM_HEIGHT + section_index * TITLE_HEIGHT + iHeaderHeight;
        // In the example, progress 0.6 gives a target height of 464.4.
        float targetHeight = scrollProgress * maxHeight;
        KLog.i("zyqFast", "targetHeight : " + targetHeight);
        // Targets inside the extra baby header map to position 0.
        if (iHeaderHeight >= targetHeight) {
            return 0;
        }
        // find the section, then the row, the target height falls into
        HSFileItemForOperation hsFileItemForOperation = (HSFileItemForOperation) sections[startIndex];
        // total_length starts at startIndex so that the skipped baby entry is counted in the
        // returned positions.
        int total_length = startIndex;
        int section_number = 0;
        int rows_so_far = 0;
        int j1 = startIndex;
        // Second pass: walk the sections again until the running height of titles and rows reaches
        // the target. In the example section 1 ends at 270 + 117 = 387, below 464.4, and section 2
        // ends at 540 + 234 = 774, which reaches it.
        while (j1 < itemsCount) {
            section_number = section_number + 1;
            int count = hsFileItemForOperation.getCount();
            total_length = total_length + count;
            int full_rows = count / mSpanCount;
            if (count % mSpanCount == 0) {
                rows_so_far += full_rows;
            } else {
                rows_so_far += (full_rows + 1);
            }
            int titlesHeight = section_number * TITLE_HEIGHT;
            int currentAllHeight = rows_so_far * IMAGE_ITEM_HEIGHT + titlesHeight + iHeaderHeight;
            KLog.i("zyqFastS","currentAllHeight  :  "+currentAllHeight);
            if (currentAllHeight >= targetHeight) {
                int sectionRows;
                if (count % mSpanCount == 0) {
                    sectionRows = count / mSpanCount;
                } else {
                    sectionRows = count / mSpanCount + 1;
                }
                int sectionTop = titlesHeight + iHeaderHeight;
                // sectionTop plus the height of the earlier rows is where the matched section's
                // title ends; in the example 234 + 270 = 504 is above 464.4, so the target falls
                // on the title.
                int rowsBefore = rows_so_far - sectionRows;
                // The header of the matched section sits after one entry per earlier section plus
                // all earlier items: section_number + total_length - count - 1. In the example the
                // second header gives 2 + 6 - 2 - 1 = 5.
                if (rowsBefore * IMAGE_ITEM_HEIGHT + sectionTop > targetHeight) {
                    // target lies on the section title
                    return section_number + total_length - count - 1;
                }
                // Otherwise the first row whose bottom reaches the target is chosen, and the first
                // item of that row is returned; with progress 0.9 the target is 696.6, row 1 of
                // section 2 ends at 774, and the result is 2 + 6 - 2 + 0 = 6, the first item after
                // the header at 5.
                for (int i = 1; i < sectionRows + 1; i++) {
                    if ((rowsBefore + i) * IMAGE_ITEM_HEIGHT + sectionTop >= targetHeight) {
                        int columIndex = i - 1;
                        return section_number + total_length - count + columIndex * mSpanCount;
                    }
                }
            }
            // Same jump to the next header as in the first pass.
            j1 = j1 + count + 1;
            if (j1 > itemsCount || j1 == itemsCount) {
                break;
            }
            hsFileItemForOperation = (HSFileItemForOperation) sections[j1];
        }

        // Falls back to 0 whenever the sections array has entries.
        return sectionIndexer.getSections().length <= 0 ? sectionIndexer.getSections().length - 1 : 0;
    }

    /**
     * Variant of {@link #calculateScrollToPosition} for sections whose entries carry no
     * item count; items are grouped by their header id instead.
     */
    private int calculateScrollToPositioWithoutFrame(RecyclerView recyclerView, float scrollProgress){
        // Same guard as in calculateScrollToPosition: returns 0 only when there is neither an
        // indicator nor a SectionIndexer adapter.
        if (mSectionIndicator == null) {
            if (!(recyclerView.getAdapter() instanceof SectionIndexer)) {
                return 0;
            }
        }
        GridLayoutManager layoutManager=(GridLayoutManager)recyclerView.getLayoutManager();
        final SectionIndexer sectionIndexer = (SectionIndexer) recyclerView.getAdapter();
        Object[] sections = sectionIndexer.getSections();
        int itemsCount = sections.length;

        int mSpanCount =layoutManager.getSpanCount();
        int section_count=0;
        int item_count=0;
        int total_rows=0;
        int full_rows=0;
        int j=0;
        // An empty array maps to 0.
        if(sections.length==0){
            return 0;
        }else{
            // First pass: each group starts at a header entry j with one item counted at j + 1;
            // the inner loop extends the group while neighbouring entries share a header id,
            // leaving j + 1 on the group's last item so that j + 2 is the next header. E.g. header
            // 0, items 1 to 3, header 4, items 5 and 6 give groups of 3 and 2 items, provided
            // entry 3 and header 4 carry different ids.
            while (j<itemsCount) {
                section_count = section_count + 1;
                item_count=1;

                while(j+2<itemsCount&&((HSFileItemForOperation)sections[j+1]).getFileItem().getHeaderId() ==((HSFileItemForOperation)sections[j+2]).getFileItem().getHeaderId()) {
                    item_count=item_count+1;
                    j=j+1;
                }
                full_rows=item_count/mSpanCount;
                if(item_count%mSpanCount==0){
                    total_rows+=full_rows;
                }else{
                    total_rows+=(full_rows+1);
                }
                // The pass stops when no next header fits in the array.
                if(j+2>itemsCount||j+2==itemsCount){
                    break;
                }
                j=j+2;
            }
        }
        // Same total-height model as in calculateScrollToPosition, without a baby header.
        float maxHeight = total_rows * IMAGE_ITEM_HEIGHT+section_count * TITLE_HEIGHT;
        float targetHeight = scrollProgress*maxHeight;
        // find the section, then the row, the target height falls into
        int j1=0;
        int section_number=0;
        int rows_so_far=0;
        int items_so_far = 0;
        int section_rows=0;
        int columIndex=0;
        // Second pass: the same grouping, stopping at the first group whose running height reaches
        // the target minus one title height.
        while (j1<itemsCount) {
            section_number = section_number + 1;
            item_count=1;

            while(j1+2<itemsCount&&((HSFileItemForOperation)sections[j1+1]).getFileItem().getHeaderId() ==((HSFileItemForOperation)sections[j1+2]).getFileItem().getHeaderId()) {
                item_count=item_count+1;
                j1=j1+1;
            }
            items_so_far+=item_count;
            if(item_count%mSpanCount==0){
                section_rows=item_count/ mSpanCount;
            }else{
                section_rows=item_count/ mSpanCount+1;
            }
            rows_so_far+=section_rows;
            int titlesHeight = section_number * TITLE_HEIGHT;
            int currentAllHeight = rows_so_far * IMAGE_ITEM_HEIGHT + titlesHeight;
            if(currentAllHeight >= targetHeight - TITLE_HEIGHT){
                int rowsBefore = rows_so_far - section_rows;
                // A target above the end of this group's title maps to the header entry, whose
                // index counts one entry per earlier section plus all earlier items; for the
                // second group in the example that is 1 + 5 - 2 = 4.
                if (rowsBefore * IMAGE_ITEM_HEIGHT + titlesHeight > targetHeight) {
                    // target lies on the section title
                    return section_number - 1 + items_so_far - item_count;
                }
                // Otherwise the row whose bottom first reaches the target is used, offset by that
                // row's index times the span count; if no row matches, the walk moves on to the
                // next group.
                for (int i = 1; i < section_rows + 1; i++) {
                    if ((rowsBefore + i) * IMAGE_ITEM_HEIGHT + titlesHeight >= targetHeight) {
                        columIndex = i - 1;
                        return section_number - 1 + items_so_far - item_count + columIndex * mSpanCount;
                    }
                }
            }
            // Reaching the last group without a match returns 0.
            if(j1+2>itemsCount||j1+2==itemsCount){
                return 0;
            }
            j1=j1+2;
        }
        return 0;
    }
    @Override
    public RecyclerView.OnScrollListener getOnScrollListener() {
        // Builds the listener once and returns the same instance on every later call.
        if (mOnScrollListener == null) {
            mOnScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    // outside the image views the scrollbar is only used for long lists
                    if(!isFromImage){
                        // More than 25 items turns the bar on; a null adapter turns it off.
                        if(recyclerView.getAdapter()!=null&&recyclerView.getAdapter().getItemCount()>25){
                            mScrollbarVisible=true;
                        }else{
                            mScrollbarVisible=false;
                        }

                    }
                    KLog.e("zyqvrfs","mScrollbarVisible : "+mScrollbarVisible);

                    if(!mScrollbarVisible){
                        return;
                    }
                    final ScrollProgressCalculator scrollProgressCalculator = getScrollProgressCalculator();
                    // Skipped during a handle drag, before the first layout and for an empty
                    // adapter.
                    if (scrollProgressCalculator != null && !isHandlerTouch &&
                            recyclerView.getAdapter().getItemCount()>0) {
                        // Any exception from the progress calculation is printed, and the handle
                        // keeps its place.
                        try {
                            float scrollProgress = scrollProgressCalculator.calculateScrollProgress(
                                    recyclerView,
                                    mSectionIndicator);
                            KLog.e("zyqvrfs","scrollProgress : "+scrollProgress);
                            moveHandleToPosition(scrollProgress);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    KLog.e("zyqvrfs","mScrollbarVisible : "+mScrollbarVisible+" , isSortByName : "+isSortByName);
                    KLog.e("zyqvrfs","isEnabled() : "+isEnabled());
                    // Nothing happens while the bar is off or this view is disabled.
                    if(!mScrollbarVisible){

                        return;
                    }else{
                        if(!isEnabled()){
                            return;
                        }
                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_IDLE:
                                KLog.e("zyqvrfs","RecyclerView.SCROLL_STATE_IDLE : "+(!mFastLayout.isSelected()));
                                // When the list settles and the container is not selected, the
                                // fade-out is scheduled after the delay.
                                if (!mFastLayout.isSelected()) {
                                    getHandler().postDelayed(mScrollbarHider, sScrollbarHideDelay);
                                }
                                break;
                            case RecyclerView.SCROLL_STATE_DRAGGING:
                                // A new list drag drops any scheduled hide and running fade before
                                // deciding whether to show the bar.
                                getHandler().removeCallbacks(mScrollbarHider);
                                cancelAnimation(mScrollbarAnimator);
                                if(mScrollbarVisible){
                                    // no fast scrollbar when sorted by name
                                    if(!isSortByName){
                                        showScrollbar();
                                    }else{
                                        mFastLayout.setVisibility(View.GONE);
                                    }
                                }
                                break;
                        }
                    }

                }
            };

        }
        return mOnScrollListener;
    }

    /**
     * One shared runnable, so removeCallbacks with it cancels every hide posted by the touch and
     * scroll listeners.
     */
    private Runnable mScrollbarHider = new Runnable() {
        @Override
        public void run() {
            hideScrollbar();
        }
    };
    @Override
    public void onKeyDownBack() {
        // Hides the container at once, with no fade and no change to pending hides.
        mFastLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAdapterDataChange(int size,String path){
        // From now on onScrolled no longer recomputes mScrollbarVisible; only calls to this method
        // set it.
        isFromImage=true;
        // Every branch enables the bar for more than 25 items; the branches differ only in whether
        // the handle and the list are reset to the top.
        if(path==null){
            if(size>25){
                mScrollbarVisible=true;
            }else{
                mScrollbarVisible=false;
            }
        }else {
            // An empty path resets to the top only when there are more than 25 items.
            if (path.equals("")) {
                if (size > 25) {
                    moveHandleToPosition(0);
                    mRecyclerView.scrollToPosition(0);
                    mScrollbarVisible = true;
                } else {
                    mScrollbarVisible = false;
                }
            } else {
                if (path.equals("video")) {
                    if (size > 25) {
                        mScrollbarVisible = true;
                    } else {
                        mScrollbarVisible = false;
                    }
                } else if (path.equals("searchActivityReset")) {
                    moveHandleToPosition(0);
                    mRecyclerView.scrollToPosition(0);
                    if (size > 25) {
                        mScrollbarVisible = true;
                    } else {
                        mScrollbarVisible = false;
                    }
                }
                else{
                    // reset to the top only when the path changed
                    if(lastPath.equals(path)){
                        if(size>25){
                            mScrollbarVisible=true;
                        }else{
                            mScrollbarVisible=false;
                        }
                    }
                    else{
                        // A new path is remembered even when the list is short, so a later call
                        // with the same path does not reset.
                        lastPath=path;
                        if(size>25){
                            moveHandleToPosition(0);
                            mRecyclerView.scrollToPosition(0);
                            mScrollbarVisible=true;
                        }else{
                            mScrollbarVisible=false;
                        }

                    }
                }

            }
        }
    }
}
