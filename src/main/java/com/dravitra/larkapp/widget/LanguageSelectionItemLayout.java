/*
 * A settings row that inflates its layout into itself. It takes a title and a bottom-line flag
 * from XML attributes and shows a marker icon for the current choice. The shorter constructors
 * chain to the three-argument one, so init always runs once. setCurrentRight and getCurrentRight
 * toggle and read that marker.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;

public class LanguageSelectionItemLayout extends FrameLayout {

    private TextView tv_title;
    private ImageView iv_right;

    public LanguageSelectionItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public LanguageSelectionItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanguageSelectionItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_language_selection_item, this);
        // With null attrs, as from the one-argument constructor, every value falls back to its
        // default: no title and a visible line.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LanguageSelectionItemLayout);
        // The bottom line is shown unless the attribute is false.
        String textTitle = typedArray.getString(R.styleable.LanguageSelectionItemLayout_lsi_title);
        boolean isLineVisible = typedArray.getBoolean(R.styleable.LanguageSelectionItemLayout_lsi_lineVisible, true);
        // The typed array is recycled only after both values are read, as TypedArray requires.
        typedArray.recycle();
        iv_right = findViewById(R.id.iv_right);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(textTitle);
        View line = findViewById(R.id.bottom_line);
        if (!isLineVisible) {
            // INVISIBLE hides the line but keeps its space, so rows stay the same height.
            line.setVisibility(View.INVISIBLE);
        }
    }

    public void setCurrentRight(boolean isCurrent) {
        // GONE takes the icon out of the layout rather than just hiding it.
        iv_right.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
    }

    public boolean getCurrentRight() {
        // Reports true only for VISIBLE, so an INVISIBLE icon counts as not current. Before any
        // call the result depends on the inflated layout.
        return iv_right.getVisibility() == View.VISIBLE;
    }
}
