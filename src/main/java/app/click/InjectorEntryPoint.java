package app.click;

import com.dornefen.ptt.PTTBaseActivity;

/**
 * Injector of {@link PTTBaseActivity}; the activity component implements it.
 */
public interface InjectorEntryPoint {
    void injectPTTBaseActivity(PTTBaseActivity activity);
}
