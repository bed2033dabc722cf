package app.click;

import android.content.Context;

/**
 * The data bearer the user chose: type (2 = any network), name and id (APN or Wi-Fi network id).
 * toString is the name, the label of the bearer spinner.
 */
public class NetworkProfile {
    public final Context context;
    public final int type;
    public final String name;
    public final int id;

    public NetworkProfile(Context context, int type, String name, int id) {
        this.context = context;
        this.type = type;
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }
}
