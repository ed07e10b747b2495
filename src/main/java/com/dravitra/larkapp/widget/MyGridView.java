/*
 * Makes a GridView report a height that fits all of its rows, as wrap_content does, instead of a
 * scrolling window. onMeasure first lets GridView measure with a large AT_MOST height. It then
 * reads AbsListView's list padding and GridView's column width through reflection and measures
 * every adapter view row by row at that width. The measured height becomes the larger of the
 * summed rows and GridView's own result.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

/**自定义GridView 设定GridView的高度为wrap_content
 *
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size inside the bits a MeasureSpec reserves for size, so
        // the mode is not overwritten; AT_MOST lets GridView grow to its content.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        ListAdapter adapter = this.getAdapter();
        // GridView's superclass is AbsListView, where the mListPadding field is declared.
        Class superClass = GridView.class.getSuperclass();
        int h = getMeasuredHeight();
        if (View.MeasureSpec.getMode(expandSpec) == View.MeasureSpec.AT_MOST &&
                adapter != null) {
            int n = adapter.getCount();
            int totalHeight = getPaddingTop() + getPaddingBottom() ;
            // AbsListView keeps its inner list padding, which already holds the view's padding,
            // in a private field
            try {
                Field field = superClass.getDeclaredField("mListPadding");
                field.setAccessible(true);
                Rect r = (Rect)field.get(this);
                totalHeight = r.top + r.bottom;
            } catch (Exception e) {
                e.printStackTrace();
            }

            int columnWidth = 0;
            try {
                // If this read fails, columnWidth stays 0 and the cell width is computed from the
                // width spec instead.
                Field field = GridView.class.getDeclaredField("mColumnWidth");
                field.setAccessible(true);
                columnWidth = (int)field.get(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int numColumns = this.getNumColumns();

            int i = 0;
            while(i < n) {
                int j = 0;
                int rowHeight = 0;
                while(j < numColumns && i < n) {
                    // A null convertView makes the adapter build a new view for each item,
                    // measured only to find its height.
                    View view = adapter.getView(i, null, this);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // measureChild reads the child's layout params to build its spec, so a view
                    // without them gets wrap_content params first.
                    if (layoutParams == null)
                        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    try {
                        if (columnWidth != 0) {
                            int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);

                            this.measureChild(view, MeasureSpec.makeMeasureSpec(columnWidth,MeasureSpec.EXACTLY), heightSpec);
                        }else {
                            // Example: width 1000, horizontal spacing 10, 3 columns gives (1000 -
                            // 20) / 3 = 326 per cell.
                            int cellWidth = (MeasureSpec.getSize(widthMeasureSpec) - (getHorizontalSpacing()*(numColumns-1))) / numColumns;
                            int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
                            this.measureChild(view, MeasureSpec.makeMeasureSpec(cellWidth,MeasureSpec.EXACTLY), heightSpec);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A row is as tall as its tallest cell; the last row may hold fewer than
                    // numColumns items.
                    rowHeight = Math.max(rowHeight,view.getMeasuredHeight());
                    ++j;
                    ++i;
                }
                // Vertical spacing is added after every row, the last one included.
                totalHeight+= rowHeight + this.getVerticalSpacing();
            }

            // Keeps GridView's own measured height when it is larger than the computed total.
            this.setMeasuredDimension(MyGridView.this.getMeasuredWidth(), totalHeight>h ? totalHeight : h);
        }

    }
}
