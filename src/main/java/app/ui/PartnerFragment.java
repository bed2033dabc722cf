/*
 * Shows partner branding. onCreate selects the partner layout, onCreateView inflates it and keeps
 * the logo, info text and web button views, and onPttReady later fills them from the license's
 * partner info. onPttReady writes to those fields, so it relies on onCreateView having run first.
 * The options menu is closed and emptied, so this screen shows no menu items.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.PartnerInfo;
import app.click.PttLicense;

import com.tigoptt.ptt.R;

public class PartnerFragment extends PTTFragment {

    public ImageView logoView;
    public TextView infoView;
    public Button webButton;

    //
    // Lifecycle management
    //

    @Override
    public void onPttReady() {
        super.onPttReady();
        final PartnerInfo info = PttLicense.getInstance().getPartner();
        logoView.setImageResource(info.mainLogo);
        infoView.setText(info.infoText);
        webButton.setText(getText(info.linkText));
        // Installs a LinkClickMovement built with this fragment as the button's movement method,
        // so taps on the button's text are routed through it.
        webButton.setMovementMethod(new LinkClickMovement(this));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main layout
        layoutId = R.layout.partner;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.close();
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(layoutId, container, false);
        if (view == null) {
            return null;
        }
        @SuppressWarnings("unused") final LinearLayout layout = view.findViewById(R.id.partner_layout);
        logoView = view.findViewById(R.id.partner_logo);
        infoView = view.findViewById(R.id.partner_info);
        webButton = view.findViewById(R.id.partner_web);
        return view;
    }
}
