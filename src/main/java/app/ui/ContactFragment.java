/*
 * Screen for adding a new contact or editing an existing one. onCreateView binds the name and
 * username fields and the two access check boxes and wires the save button. onPttReady then fills
 * them from the held user and records the SIP domain that new URIs are built with. Pressing save
 * checks the input and builds a user with the chosen access level. It either saves at once or
 * first asks for confirmation when a live contact with that URI exists. saveContact2 queues an add
 * or update task on the session executor. While saveCallback is non-null it marks a pending save
 * whose receiver onPause and onResume move.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSipUri;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.pttp;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.click.ContactAddCallable;
import app.click.UserUpdateTask;
import app.click.ContactsActionHandler;
import app.toast.ToastHelper;

public class ContactFragment extends PTTFragment {

    private static final String exLogTag = "ContactFragment";

    /**
     * Starts as an empty native-backed user, which makes the screen act as add; newInstance
     * replaces it with the contact to edit, and a valid save click replaces it with the entered
     * user.
     */
    public PttpUser user = new PttpUser(PttpModuleJNI.new_PttpUser__SWIG_0(), true);

    public CompoundButton acceptedCheckBox = null;
    public CompoundButton blockedCheckBox = null;
    public EditText nameField = null;
    public EditText usernameField = null;

    /**
     * Host part set in onPttReady from the edited user's URI or from the own contact; every URI
     * built on save joins the typed username with it, so the typed text carries only the user
     * part.
     */
    public String domain = "";

    /**
     * Non-null only from the start of a save until its success or error report; the lifecycle
     * methods use that to decide whether to move the receiver.
     */
    public ContactsActionHandler saveCallback;

    public ContactFragment() {
        FileLogger.debug(exLogTag, this + ".ContactFragment()");
    }

    /**
     * The passed contact is stored as is; a fragment made with the no-argument constructor keeps
     * the empty user and opens in add mode.
     */
    public static ContactFragment newInstance(PttpUser contact) {
        ContactFragment fragment = new ContactFragment();
        fragment.user = contact;
        return fragment;
    }

    @Override
    public String getSubtitle() {
        // The title follows isExistingContact, so it reads as update only while the library still
        // holds a non-deleted contact with the user's URI.
        return isExistingContact()
                ? DornefenPushToTalk.getStringById(R.string.Contacts_UpdateContact)
                : DornefenPushToTalk.getStringById(R.string.Contacts_AddContact);
    }

    @Override
    public void onPttReady() {
        FileLogger.debug(exLogTag, this + ".onReady()");
        super.onPttReady();

        // The fields used below are null until onCreateView runs, so this relies on being called
        // after the view exists.
        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());

        // Defaults to the own contact's URI, so a new contact gets the same domain as the own
        // account.
        PttpSipUri sipUri = new PttpSipUri(pttpLib.getMyContact());
        // For an existing user the username is locked because it is part of the URI looked up on
        // save; only name and access can change.
        if (!user.isEmpty()) {
            sipUri = new PttpSipUri(user.getUri());
            usernameField.setEnabled(false);
            usernameField.setFocusable(false);
            usernameField.setClickable(false);

            nameField.setText(user.getName());
            String uriString = PttpModuleJNI.PttpSipUri_getUser(sipUri.swigCPtr, sipUri);
            usernameField.setText(uriString);
            // Access 1 checks the accepted box and 2 the blocked box; any other value leaves both
            // unchecked, matching the mapping used on save.
            if (PttpModuleJNI.PttpUser_getAccess(user.cPtr, user) == 1) {
                acceptedCheckBox.setChecked(true);
            } else if (PttpModuleJNI.PttpUser_getAccess(user.cPtr, user) == 2) {
                blockedCheckBox.setChecked(true);
            }
        }

        domain = PttpModuleJNI.PttpSipUri_getHost(sipUri.swigCPtr, sipUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.debug(exLogTag, this + ".onCreate()");
        // onCreateView inflates layoutId, so it has to be set here, before the view is created.
        layoutId = R.layout.contact;
        setHasOptionsMenu(true);
    }

    /**
     * An empty user counts as new even if a matching contact exists, and a contact marked deleted
     * also counts as new, so saving it takes the add path.
     */
    public final boolean isExistingContact() {
        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());
        PttpContact contact = pttpLib.findUser(user.getUri());
        return !user.isEmpty()
                && contact != null
                && !contact.isDeleted();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Closes and empties the menu so this screen shows no options items of its own.
        menu.close();
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        if (view == null) {
            return null;
        }
        acceptedCheckBox = (CompoundButton) view.findViewById(R.id.accepted_checkbox);
        blockedCheckBox = (CompoundButton) view.findViewById(R.id.blocked_checkbox);
        nameField = (EditText) view.findViewById(R.id.contact_name);
        usernameField = (EditText) view.findViewById(R.id.contact_username);

        // Save button
        Button saveButton = (Button) view.findViewById(R.id.saveContactButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity act = getActivity();
                boolean valid = true;
                // Checks stop at the first failure: an empty name skips the URI check.
                if (nameField.length() == 0) {
                    valid = false;
                    ToastHelper.showToast(act, R.string.Contact_NameEmpty);
                } else {
                    PttpSipUri uri = new PttpSipUri(PttpModuleJNI.new_PttpSipUri__SWIG_3(
                            usernameField.getText().toString().trim(), domain), true);
                    // Results 1, 2 and 4 each show their own toast, 3 rejects the input without a
                    // toast, and any other result passes.
                    switch (PttpModuleJNI.PttpSipUri_validate(uri.swigCPtr, uri)) {
                    case 1:
                        valid = false;
                        ToastHelper.showToast(act, R.string.Contact_UsernameEmpty);
                        break;
                    case 2:
                        valid = false;
                        ToastHelper.showToast(act, R.string.Contact_DomainEmpty);
                        break;
                    case 3:
                        valid = false;
                        break;
                    case 4:
                        valid = false;
                        ToastHelper.showToast(act, R.string.Contact_UriInvalid);
                        break;
                    default:
                        break;
                    }
                }
                if (valid) {
                    String name = nameField.getText().toString().trim();
                    String username = usernameField.getText().toString().trim();
                    PttpSipUri uri = new PttpSipUri(PttpModuleJNI.new_PttpSipUri__SWIG_3(username, domain), true);
                    PttpUser newUser = new PttpUser(PttpModuleJNI.PttpSipUri_getUri(uri.swigCPtr, uri), name);
                    // Defaults to 3 when neither box is checked; for example, accepted checked
                    // gives 1 and blocked alone gives 2.
                    int access = 3;
                    if (acceptedCheckBox.isChecked()) {
                        access = 1;
                    } else if (blockedCheckBox.isChecked()) {
                        access = 2;
                    }
                    PttpModuleJNI.PttpUser_setAccess(newUser.cPtr, newUser, access);
                    // An empty user is neither saved nor reported, and user keeps its previous
                    // value in that case.
                    if (!newUser.isEmpty()) {
                        // user is replaced before the lookup so that saveContact2, whether called
                        // here or from the dialog, works on the entered values.
                        user = newUser;
                        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());
                        PttpContact contact;
                        contact = pttpLib.findUser(user.getUri());
                        // With no live contact for the URI the save runs at once; otherwise a
                        // non-cancelable dialog asks about overwriting, and only its positive
                        // button goes on through ContactExistsCallback.
                        if (contact == null || contact.isDeleted()) {
                            saveContact2();
                        } else {
                            // The activity is fetched again; with none, no dialog is shown and
                            // nothing is saved.
                            act = getActivity();
                            if (act != null) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
                                builder.cancelable(false);
                                builder.content(String.format(getString(R.string.Contact_ContactExists), user.getName()));
                                builder.positiveText(R.string.Contact_Update);
                                builder.onPositive(new ContactExistsCallback(ContactFragment.this));
                                builder.negativeText(R.string.Contact_Cancel).show();
                            }
                        }
                    }
                }
            }
        });

        // Accepted / Blocked checkboxes
        acceptedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each box clears the other when both end up checked, so accepted and blocked
                // never stay checked together, while both may be unchecked.
                if (acceptedCheckBox.isChecked() && blockedCheckBox.isChecked()) {
                    blockedCheckBox.setChecked(false);
                }
            }
        });
        blockedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (acceptedCheckBox.isChecked() && blockedCheckBox.isChecked()) {
                    acceptedCheckBox.setChecked(false);
                }
            }
        });

        return view;
    }

    /**
     * Must run with user already holding the values to save. The handler is created before the
     * task is queued so that it is in place when the result arrives.
     */
    public final void saveContact2() {
        FileLogger.debug(exLogTag, this + ".saveContact()");

        saveCallback = new ContactsActionHandler(this) {
            @Override
            public void onContactsUpdated() {
                // On success the progress dialog closes, a toast is shown and the fragment stack
                // is reset, leaving this screen; clearing saveCallback stops onPause and onResume
                // from moving its receiver.
                PTTActivity act = getPttActivity();
                progressDialog.dismiss();
                ToastHelper.showToast(act, R.string.Contact_ContactSaved);
                act.resetFragmentStack();
                saveCallback = null;
            }

            @Override
            public void onContactsError(int accessRights) {
                FragmentActivity act = getActivity();
                FileLogger.debug(exLogTag, this + " onContactsError");
                progressDialog.dismiss();
                ToastHelper.showToast(act, R.string.Contact_ErrorSaving);
                // On error the screen stays open with its input, so the user can press save again;
                // the handler is dropped just as on success.
                saveCallback = null;
            }
        };

        progressDialog.show();
        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());
        // isExistingContact is queried again here, so a contact deleted since the dialog was shown
        // is added rather than updated.
        if (!isExistingContact()) {
            progressDialog.setMessage(getText(R.string.Contact_AddingContact));
            pttp session = pttpLib.getPttp();
            if (session != null) {
                session.runOnExecutor(new ContactAddCallable(session, user), null);
            }
        } else {
            progressDialog.setMessage(getText(R.string.Contact_UpdatingContact));
            pttp session = pttpLib.getPttp();
            if (session != null) {
                session.runOnExecutor(new UserUpdateTask(session, user), null);
            }
        }
        // Without a session no task was queued, so the handler is told through reportUnsent
        // instead of waiting for a task result.
        if (pttpLib.getPttp() == null) {
            saveCallback.reportUnsent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.debug(exLogTag, this + ".onDestroy()");
    }

    @Override
    public void onPause() {
        super.onPause();
        FileLogger.debug(exLogTag, this + ".onPause()");

        // While a save is pending, the handler is unregistered here and registered again in onResume.
        if (saveCallback != null) {
            saveCallback.unregisterReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.debug(exLogTag, this + ".onResume()");

        if (saveCallback != null) {
            saveCallback.registerReceiver();
        }
    }

}
