package core;

import android.content.DialogInterface;

import com.dornefen.ptt.PTTActivity;

/** No on "location is off": the dialog closes and location stays off. */
public final class NegativeCallback implements DialogInterface.OnClickListener {
    public final PTTActivity activity;

    public NegativeCallback(PTTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
