package app.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Login user name field: whitespace is not allowed in a SIP user name, so it is dropped as typed.
 */
public class LoginUsernameInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isWhitespace(c)) {
                kept.append(c);
            }
        }
        // null keeps the source as it is.
        return kept.length() == end - start ? null : kept;
    }
}
