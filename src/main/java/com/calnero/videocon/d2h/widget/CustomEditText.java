package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout around one EditText. Its text is handed out as a String; the layout's android:textSize,
 * textColor, text, hint, maxLength and inputType go to the inner field.
 */
public class CustomEditText extends LinearLayout {

    /** Text change callbacks, as for a TextWatcher. */
    public interface OnEditActionListener extends TextWatcher {
    }

    /** Sorted ascending, as obtainStyledAttributes needs. */
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.text, android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType};

    private final EditText editText;
    private OnEditActionListener textChangeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        applyTextAttrs(editText, context, attrs);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Copies the text attributes of a layout to the given field. */
    static void applyTextAttrs(TextView field, Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        if (a.hasValue(0)) {
            field.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        if (a.hasValue(1)) {
            field.setTextColor(a.getColorStateList(1));
        }
        if (a.hasValue(2)) {
            field.setText(a.getText(2));
        }
        if (a.hasValue(3)) {
            field.setHint(a.getText(3));
        }
        if (a.hasValue(4)) {
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(a.getInt(4, 0))});
        }
        if (a.hasValue(5)) {
            field.setInputType(a.getInt(5, 0));
        }
        a.recycle();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /** A field that is not editable keeps its text but takes no focus or typing. */
    public void setEditable(boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
    }

    public void setLeftTextPadding(int left) {
        editText.setPadding(left, editText.getPaddingTop(), editText.getPaddingRight(),
                editText.getPaddingBottom());
    }

    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /** Replaces the listener set by an earlier call; watchers added with addTextChangedListener stay. */
    public void setTextChangeListener(OnEditActionListener listener) {
        if (textChangeListener != null) {
            editText.removeTextChangedListener(textChangeListener);
        }
        textChangeListener = listener;
        if (listener != null) {
            editText.addTextChangedListener(listener);
        }
    }
}
