package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLib;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.click.ClickAction;
import app.click.PartnerInfo;
import app.click.PttLicense;

import java.util.Calendar;

public class AboutFragment extends PTTFragment {
    /**
     * Passed as the flags argument of hideSoftInputFromWindow in onResume, meaning no extra hide
     * options.
     */
    public static final int ZERO_VALUE = 0;
    public int zeroCount = ZERO_VALUE;

    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.Menu_About);
    }

    @Override
    public void onPttReady() {
        FileLogger.debug("AboutFragment", this + "onReady()");
        super.onPttReady();

        TextView copyright = (TextView) findChildView(R.id.copyright);
        ImageView mainLogo = (ImageView) findChildView(R.id.main_logo);

        PttLicense pttLicense = PttLicense.getInstance();
        PartnerInfo pi;
        if (pttLicense != null) {
            pi = pttLicense.getPartner();
        } else {
            pi = PartnerInfo.DEFAULT_PARTNER;
        }

        mainLogo.setImageResource(pi.mainLogo);
        copyright.setText(getString(pi.copyright, "" + Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing the menu keeps any option items added by the activity or by other fragments off
        // the About screen; this callback only runs because onCreate calls
        // setHasOptionsMenu(true).
        menu.clear();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FileLogger.debug("AboutFragment", this + ".onCreate()");
        // Must be set here, before onCreateView reads it to inflate the layout.
        layoutId = R.layout.about;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId, container, false);
        if (null == v) {
            return null;
        }

        final TextView versionView = v.findViewById(R.id.version);
        final View mainLogo = v.findViewById(R.id.main_logo);

        final TextView privacyPolicyText = v.findViewById(R.id.tv_pp_about);
        // Without LinkMovementMethod, links inside the privacy policy text would render but not
        // respond to taps.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        Button reportIssueButton = v.findViewById(R.id.reportIssueButton);
        Bundle bundle = getArguments();
        // With no arguments, neither branch runs: the report button keeps its layout visibility
        // and gets no listener, and the logo gets no listener either.
        if (bundle != null) {
            if (bundle.getBoolean("IS_ABOUT_LOGIN_SCREEN")) {
                reportIssueButton.setOnClickListener(
                        new ClickAction(this, 1));
                mainLogo.setOnClickListener(new ClickHandler(this, 0));
            } else {
                reportIssueButton.setVisibility(View.GONE);
            }
        }

        // getPackageInfo can throw NameNotFoundException; any exception is only logged, and the
        // version view then keeps its layout text.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                PackageManager pm = activity.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                versionView.setText(String.format(getString(R.string.About_AppVersion),
                        pi.versionName));
            }
        } catch (Exception e) {
            FileLogger.debug("AboutFragment", "AboutFragment.onCreate(): Exception: " + e);
        }

        // Runs each time the view is created, so reopening About asks the library to check for
        // updates again.
        PttpLib.Companion.getInstance(this.getAppContext()).checkForUpdates(true);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.debug("AboutFragment", this + ".onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        final View currentView = getView();

        // The activity is needed for the system service and the view for its window token, so
        // nothing is hidden when the fragment is detached or has no view.
        if (activity != null && currentView != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentView.getWindowToken(), ZERO_VALUE);
            }
        }
    }

}
