/*
 * Extends the AppCompat edit text so that any typed or pasted chunk containing certain emoji or
 * symbol characters is rejected as a whole. The filter is attached in onSizeChanged and appended
 * after any filters the view already has.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Pattern;

public class ContainsEmojiEditText extends AppCompatEditText {


    /**
     * Matches surrogate pairs whose high half is D83C or D83D, plus the BMP block 2600 to 27FF.
     * Returning "" discards the whole inserted text, so pasting "hi☀" inserts nothing, while
     * returning null accepts the input unchanged.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if(emoji.matcher(source).find()){
                return "";
            }
            return null;
        }
    };


    public ContainsEmojiEditText(Context context) {
        super(context);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        InputFilter[] filters = getFilters();
        // Existing filters, such as a maxLength set in XML, are copied so they keep applying
        // alongside the emoji filter.
        if(filters != null && filters.length > 0){
            InputFilter[] newFilters = new InputFilter[filters.length+1];
            for (int i = 0; i < filters.length; i++) {
                newFilters[i] = filters[i];
            }
            newFilters[newFilters.length-1] = emojiFilter;
            filters = newFilters;
        } else {
            filters = new InputFilter[]{emojiFilter};
        }

        setFilters(filters);
    }
}
