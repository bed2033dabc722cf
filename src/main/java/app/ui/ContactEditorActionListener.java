package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class ContactEditorActionListener implements TextView.OnEditorActionListener {
    public final LoginFragment owner;
    public ContactEditorActionListener(LoginFragment loginFragment) {
        this.owner = loginFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        LoginFragment loginFragment = this.owner;
        // Key code 66 on key down or action id 6 triggers saveSettingsAndConnect. Returning false leaves the
        // event unconsumed.
        if ((keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) || i == 6) {
            loginFragment.saveSettingsAndConnect();
        }
        return false;
    }
}
