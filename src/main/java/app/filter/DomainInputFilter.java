package app.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * The account's domain field: keeps only characters allowed in a host name (letters, digits, '.'
 * and '-'); others are dropped as they are typed.
 */
public class DomainInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-') {
                kept.append(c);
            }
        }
        // null keeps the source as it is.
        return kept.length() == end - start ? null : kept;
    }
}
