/*
 * Reacts to focus changes on a text field in one of three fragments, chosen by kind. Kind 0 hides
 * the CallDetailFragment tabs while the field has focus, kind 1 validates the group name in
 * GroupEditFragment when the field loses focus, and any other kind toggles the MessagesFragment
 * tabs as kind 0 does.
 */
package app.ui;

import android.view.View;

public final class FieldFocusListener implements View.OnFocusChangeListener {
        public final int kind;
        public final Object target;

        /**
         * The fragment is stored untyped and cast in onFocusChange, so its class must match kind
         * or the cast throws ClassCastException.
         */
        public FieldFocusListener(PTTFragment fragment, int kind) {
                this.kind = kind;
                this.target = fragment;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
                switch (kind) {
                        case 0:
                                CallDetailFragment detailFragment = (CallDetailFragment) this.target;
                                int zeroIndex = CallDetailFragment.ZERO_INDEX;
                                if (hasFocus) {
                                        // 8 is View.GONE and 0 is View.VISIBLE: the tabs vanish
                                        // while the field is focused and return when it loses
                                        // focus.
                                        detailFragment.setTabsVisibility(8);
                                } else {
                                        detailFragment.setTabsVisibility(0);
                                }
                                break;
                        case 1:
                                GroupEditFragment groupEditFragment = (GroupEditFragment) this.target;
                                String[] sArr = GroupEditFragment.PROTOCOL_PREFIXES;
                                // Validation runs only when focus is lost; validateName trims the
                                // text and sets an error when nothing is left.
                                if (!hasFocus) {
                                        groupEditFragment.validateName();
                                }
                                break;
                        default:
                                // Every kind other than 0 and 1 lands here.
                                MessagesFragment messagesFragment = (MessagesFragment) this.target;
                                int unsetValue = MessagesFragment.UNSET_VALUE;
                                if (hasFocus) {
                                        messagesFragment.setTabsVisibility(8);
                                } else {
                                        messagesFragment.setTabsVisibility(0);
                                }
                                break;
                }
        }

}
