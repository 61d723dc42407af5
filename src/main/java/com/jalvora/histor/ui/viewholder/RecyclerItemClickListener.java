/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. The GestureDetector
 * built in the constructor classifies each event that onInterceptTouchEvent passes to it. On a
 * single tap or a long press it finds the child view under the touch point and reports that view
 * and its position to the OnItemClickListener.
 */
package com.jalvora.histor.ui.viewholder;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
        void onItemLongClick(View view,int position);
    }
    public RecyclerItemClickListener(Context context,final RecyclerView recyclerView,OnItemClickListener listener){
        mListener=listener;
        mGestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // findChildViewUnder returns null for a touch between or past the items; then no
                // callback fires and false is returned.
                View childView=recyclerView.findChildViewUnder(e.getX(),e.getY());
                if(childView!=null&&mListener!=null){
                    // A tap reports the layout position, while a long press reports the adapter
                    // position; the two can differ while adapter changes wait for the next layout.
                    mListener.onItemClick(childView,recyclerView.getChildLayoutPosition(childView));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView=recyclerView.findChildViewUnder(e.getX(),e.getY());
                if(childView!=null&&mListener!=null){
                    mListener.onItemLongClick(childView,recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // True only when the detector handles the event, such as a tap on an item; the
        // RecyclerView then routes the rest of that gesture to the empty onTouchEvent below.
        if(mGestureDetector.onTouchEvent(e)){
            return true;
        }
        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

}
