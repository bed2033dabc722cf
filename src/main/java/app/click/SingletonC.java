/*
 * Gathers into one abstract type, with no members of its own, the injector and entry-point
 * interfaces that the application-wide Hilt singleton component has to provide: the PTT receiver
 * injectors, the MDM callback and Hilt's own fragment, activity-retained and service entry points.
 */
package app.click;

import app.mdm.MdmReceiverCallback;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * CallReceiverBase casts the component it gets from the context to CallReceiverListener, so that
 * cast fails if the interface is dropped from this list.
 */
public abstract class SingletonC implements DornefenPushToTalkCallback, CallReceiverListener, MediaButtonHandler, AutoStartListener, PttButtonReceiverInjector, PttButtonReceiverUpInjector, PttButtonReceiverDownInjector, PttCyrusReceiverInjector, KeyEventHandler, PttXcoverButtonReceiverInjector, MdmReceiverCallback, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {}
