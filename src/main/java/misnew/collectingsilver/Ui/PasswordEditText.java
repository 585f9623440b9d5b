/*
 * A masked field for a 6-digit password. When the sixth digit is typed, the listener receives the
 * whole text; clearing the field (setText("")) allows another entry.
 */
package misnew.collectingsilver.Ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class PasswordEditText extends AppCompatEditText {

    private static final int PASSWORD_LENGTH = 6;

    public interface OnPasswordFullListener {
        void onPasswordFull(String password);
    }

    /**
     * Null until set. Only one listener is kept, so a later call replaces the earlier one.
     */
    private OnPasswordFullListener onPasswordFullListener;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A numeric keyboard with the password variation, so digits are masked as they are typed.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops input at six characters, so the text can reach PASSWORD_LENGTH
        // but never pass it. setFilters replaces any filters set through XML attributes, such as
        // maxLength.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves exactly six characters: typing the sixth
                // digit, deleting one and retyping it, or a setText of six characters. With no
                // listener set, a full entry is ignored.
                if (s.length() == PASSWORD_LENGTH && onPasswordFullListener != null) {
                    onPasswordFullListener.onPasswordFull(s.toString());
                }
            }
        });
    }

    /**
     * Can be called before or after input starts, because the watcher reads the field at the
     * moment the text changes.
     */
    public void setOnPasswordFullListener(OnPasswordFullListener onPasswordFullListener) {
        this.onPasswordFullListener = onPasswordFullListener;
    }
}
