/*
 * Builds a horizontal row of three children: a left label, an auto-complete field that takes all
 * spare width, and a right label. The constructor copies the layout's text attributes to the field
 * through CustomEditText.applyTextAttrs and the leftLabel attribute to the left label, then hides
 * whichever label has no text. The other methods forward to the field or to a label, and
 * addEndView lets a subclass append more views after the right label.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;

/**
 * Input row: a left label (app:leftLabel), a suggesting text field and a right label. The
 * layout's text attributes (see {@link CustomEditText}) go to the field.
 */
public class EditTextWithLabel extends LinearLayout {

    private final TextView leftLabel;
    private final CustomAutoCompleteTextView field;
    private final TextView rightLabel;

    public EditTextWithLabel(Context context) {
        this(context, null);
    }

    public EditTextWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftLabel = new TextView(context);
        field = new CustomAutoCompleteTextView(context);
        // Suggestions from the adapter show after the first typed character.
        field.setThreshold(1);
        field.setSingleLine(true);
        CustomEditText.applyTextAttrs(field, context, attrs);
        rightLabel = new TextView(context);
        rightLabel.setVisibility(GONE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithLabel);
            leftLabel.setText(a.getText(R.styleable.EditTextWithLabel_leftLabel));
            a.recycle();
        }
        // Also covers the one-argument constructor, where attrs is null and the label stays empty.
        if (TextUtils.isEmpty(leftLabel.getText())) {
            leftLabel.setVisibility(GONE);
        }
        addView(leftLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the field whatever space the two labels leave over.
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public CustomAutoCompleteTextView getAutoCompleteTextView() {
        return field;
    }

    public Editable getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
    }

    public void setHint(String hint) {
        field.setHint(hint);
    }

    /** Shows the text at the right end of the row; empty text hides the label. */
    public void setRightLabel(String text) {
        rightLabel.setText(text);
        rightLabel.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Size in sp, for both the field and its labels. */
    public void setTextSize(int size) {
        field.setTextSize(size);
        leftLabel.setTextSize(size);
        rightLabel.setTextSize(size);
    }

    public void setNumericKeyBoard() {
        // Replaces the whole input type, including any set from the layout's android:inputType.
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setAlphaNumericKeyBoard() {
        // The no-suggestions flag affects the keyboard's own suggestions, not this field's adapter
        // dropdown.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setLeftLabelVisibility(int visibility) {
        leftLabel.setVisibility(visibility);
    }

    public void setLeftTextPadding(int left) {
        field.setPadding(left, field.getPaddingTop(), field.getPaddingRight(), field.getPaddingBottom());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the field follows the enabled state; both labels are left as they are.
        field.setEnabled(enabled);
    }

    /** Adds a view at the end of the row (used by the icon variant). */
    void addEndView(View view) {
        // Lands after the right label, since the constructor has already added all three children.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
