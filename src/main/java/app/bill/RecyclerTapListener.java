/*
 * Turns single taps on a RecyclerView's rows into OnItemClickListener calls without consuming any
 * touch events.
 */
package app.bill;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener{
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerTapListener(Context context, RecyclerView recyclerView, OnItemClickListener listener){
        this.listener = listener;
        // The detector reports true only when a single tap completes, which is how
        // onInterceptTouchEvent tells a tap apart from a scroll or press.
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

    }
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(),e.getY());
        if(child!=null &&listener!=null &&gestureDetector.onTouchEvent(e)){
            listener.onItemClick(child,rv.getChildAdapterPosition(child));
        }
        // Always returns false so the RecyclerView and its rows still handle the gesture
        // themselves.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
