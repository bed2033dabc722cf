/*
 * Abstract type with no body that joins eleven injector and callback interfaces with Hilt's
 * FragmentComponent and GeneratedComponent markers into one type; every method it has comes from
 * those interfaces, and it adds no members of its own.
 */
package app.click;

import app.ui.ActivityInjector;
import app.ui.AudioSettingsCallback;
import app.ui.ConnectionListener;
import app.ui.ContactListInjector;
import app.ui.DeviceFragmentInjector;
import app.ui.AccountFragmentInjector;
import app.ui.FragmentInjector;
import app.ui.LogListFragmentCallback;
import app.ui.PlayerStateListener;
import app.ui.ResultCallback;
import app.ui.ResultListener;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class FragmentC implements FragmentInjector, AccountFragmentInjector, ActivityInjector, ConnectionListener, LogListFragmentCallback, ResultCallback, PlayerStateListener, ResultListener, AudioSettingsCallback, DeviceFragmentInjector, ContactListInjector, FragmentComponent, GeneratedComponent {}
