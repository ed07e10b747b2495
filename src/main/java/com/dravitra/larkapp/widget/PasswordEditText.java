/*
 * Wraps an inflated password field and an eye icon in a LinearLayout, and tapping the icon flips
 * the field between masked and plain text. The constructors inflate password_et_layout before init
 * looks up the two child views, so the inflate must come first. init then applies the hint and
 * letter-spacing attributes. The visible flag is the state that updateIcon stores and each click
 * reads back; the other public methods forward to the inner EditText.
 */
package com.dravitra.larkapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitra.larkapp.R;

public class PasswordEditText extends LinearLayout {

    private EditText editText;
    private ImageView eyeImageView;
    private boolean visible;

    public PasswordEditText(Context context) {
        this(context,null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the children, so the findViewById calls in init can
        // find them.
        inflate(context, R.layout.password_et_layout, this);
        init(context,attrs,defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        editText = findViewById(R.id.passwordEditText_et);
        eyeImageView = findViewById(R.id.password_eye);
        eyeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the inverse of the current flag, so each tap toggles between masked and
                // plain.
                updateIcon(!visible);
            }
        });

        // visible starts false, so the password begins masked with the closed-eye icon.
        updateIcon(visible);

        // getIndexCount covers only attributes actually set, so an unset hint leaves the layout's
        // own hint in place.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordEditText, defStyleAttr, 0);
        int n = ta.getIndexCount();
        for(int i = 0; i < n; ++i){
            int attr = ta.getIndex(i);
            if(attr == R.styleable.PasswordEditText_pet_hint){
                editText.setHint(ta.getText(attr));
            }

            // EditText.setLetterSpacing exists only from API 21, so the attribute is ignored on
            // older devices.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                if (attr == R.styleable.PasswordEditText_pet_letterSpacing) {
                    editText.setLetterSpacing(ta.getFloat(attr,0));
                }
            }
        }
        // Returns the TypedArray to the system; it must not be read after this.
        ta.recycle();

    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        this.editText.addTextChangedListener(watcher);
    }

    public void setImeActionLabel(String label,int actionId) {
        this.editText.setImeActionLabel(label, actionId);
    }

    public void setImeOptions(int imeOptions) {
        this.editText.setImeOptions(imeOptions);
    }

    /**
     * Callers must be on API 21 or later; the annotation only quiets the lint check and adds no
     * runtime guard.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setLetterSpacing(float letterSpacing){
        this.editText.setLetterSpacing(letterSpacing);
    }


    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editText.setOnEditorActionListener(listener);
    }

    /**
     * Returns the field's live Editable, so changes made through it show in the field.
     */
    public Editable getText(){
        return this.editText.getText();
    }


    private void updateIcon(boolean visible){
        // Stored so the next click can invert it.
        this.visible = visible;
        if(visible){
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the caret to the end of the text after the input type is switched.
        this.editText.setSelection(this.editText.getText().length());

        eyeImageView.setImageResource(visible ? R.drawable.ic_password_eye_2 :R.drawable.ic_password_eye);

    }
}
