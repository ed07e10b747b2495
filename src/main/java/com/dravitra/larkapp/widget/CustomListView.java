/*
 * A vertical LinearLayout that builds one child view per adapter item all at once and keeps no
 * holders for reuse. setAdapter registers a single shared Observer with the adapter's Observable.
 * Each notifyDataSetChanged reaches that observer, which rebuilds every child through init and
 * requests a new layout. onMeasure wraps any AT_MOST dimension around the measured children.
 * Detaching from the window unregisters the observer and drops the adapter.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Observable;
import java.util.Observer;

public class CustomListView extends LinearLayout {

    private final String TAG = CustomListView.class.getSimpleName();

    public CustomListView(Context context) {
        super(context);
        init();
    }

    public CustomListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, before any adapter can be set, so there it only sets
     * orientation; later calls from setAdapter and the observer drop all children and rebuild
     * them, creating and binding a fresh holder for each position.
     */
    private void init() {
        setOrientation(VERTICAL);
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                int type = mAdapter.getItemViewType(i);
                // createViewHolder also records the view type on the holder. Only the holder's
                // itemView is kept as a child, and the holder itself is discarded.
                ViewHolder viewHolder = mAdapter.createViewHolder(this, type);
                mAdapter.onBindViewHolder(viewHolder, i);
                addView(viewHolder.itemView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured first because the two helpers below read their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);


        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With no children the view is 0 by 0 whatever the specs say. If neither dimension is
        // AT_MOST (both EXACTLY or UNSPECIFIED), the size already set by super.onMeasure stands.
        // For example, with both dimensions AT_MOST and children measured at 200x40 and 300x60,
        // the result is 300 by 100.
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMaxChildWidth(), getTotalHeight());
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, getTotalHeight());
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMaxChildWidth(), heightSize);
        }
    }

    /**
     * Widest measured child width, or 0 with no children. It is only meaningful after the children
     * have been measured.
     */
    private int getMaxChildWidth() {
        int childCount = getChildCount();
        int maxWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getMeasuredWidth() > maxWidth) {
                maxWidth = childView.getMeasuredWidth();
            }
        }
        return maxWidth;
    }

    /**
     * Sum of all children's measured heights, with no spacing added between them.
     */
    private int getTotalHeight() {
        int childCount = getChildCount();
        int totalHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            totalHeight += childView.getMeasuredHeight();
        }
        return totalHeight;

    }

    /**
     * Raw-typed. It is null before setAdapter and again after the view is detached from the
     * window.
     */
    private Adapter mAdapter;

    /**
     * The adapter is dereferenced at once, so passing null throws; an earlier adapter loses this
     * observer. Children are built at once from the items the adapter already holds, and again
     * whenever it calls notifyDataSetChanged.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(mObserver);
        init();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        // After detaching, children stay in place but no longer follow the adapter, so setAdapter
        // must be called again to resume updates.
        mAdapter = null;
    }

    /**
     * A single instance is used, so unregistering removes exactly the observer that was
     * registered. update ignores both of its arguments.
     */
    private Observer mObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Log.d(TAG, "update: ");
            init();
            requestLayout();
            invalidate();
        }
    };

    /**
     * java.util.Observable only notifies when its changed flag is set. Setting the flag on every
     * call makes each notifyObservers reach all observers; the base call then clears the flag
     * again.
     */
    static class AdapterDataObservable extends Observable {

        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {

        /**
         * Each adapter owns its own observable, so one adapter can serve several views.
         */
        private final AdapterDataObservable mObservable = new AdapterDataObservable();
        public abstract int getItemCount();

        /**
         * The default is a single view type, 0, for every position.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        @NonNull
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        /**
         * It is private but still reachable from the enclosing CustomListView. It stamps the view
         * type onto the holder created by the subclass.
         */
        private final VH createViewHolder(ViewGroup parent, int viewType) {
            VH vh = onCreateViewHolder(parent, viewType);
            vh.mItemViewType = viewType;
            return vh;
        }

        /**
         * Observable.addObserver ignores an observer that is already registered and throws on
         * null.
         */
        public void registerAdapterDataObserver(@NonNull Observer observer) {
            mObservable.addObserver(observer);
        }


        public void unregisterAdapterDataObserver(@NonNull Observer observer) {
            mObservable.deleteObserver(observer);
        }

        /**
         * Observers run synchronously on the calling thread, so the listening view rebuilds all
         * its children before this call returns.
         */
        public final void notifyDataSetChanged() {
            mObservable.notifyObservers();
        }
    }

    public static abstract class ViewHolder {
        /**
         * Stays -1 until the holder is created through createViewHolder.
         */
        int mItemViewType = -1;
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}
