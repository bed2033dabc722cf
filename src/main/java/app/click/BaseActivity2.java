package app.click;

import app.mdm.MdmReceiverCallback;

/**
 * Declares no members; it gathers these listener, injector and handler interfaces for one
 * implementing class.
 */
public abstract class BaseActivity2 implements PushToTalkCallback, CallReceiverListener, MediaButtonHandler, AutoStartListener, SingletonInjector, ServiceInjector, ReceiverInjector, StartupInjector, KeyEventHandler, ApplicationInjector, MdmReceiverCallback, n9.a_2.a_3, dagger.hilt.android.internal.managers.c_2.a_2, dagger.hilt.android.internal.managers.g_2.a_2, q9.a_2 {}
