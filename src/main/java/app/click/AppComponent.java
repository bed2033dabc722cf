/*
 * Builds the app's dependency graph: one application-wide AppComponent with cached providers for
 * shared objects, plus nested builders and components for the retained-activity, activity,
 * fragment and service scopes. Each application binding is a SwitchingProvider whose id picks a
 * branch in get(), and that branch reads its own dependencies from the component's other provider
 * fields, so objects are created lazily and in dependency order on first request. All eleven
 * application providers are wrapped by doubleCheck, so every receiver, service, activity and
 * fragment that asks for a type gets the same instance. Child scopes hold a reference to the
 * AppComponent and call its providers directly.
 */
package app.click;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import app.attachment.DeviceQuirks;
import app.attachment.PermissionsManager;
import app.attachment.ResourceHelper;
import app.attachment.TelephonyHelper;
import app.di.AppModule;
import app.di.DatabaseThreadFactory;
import app.led.DialogUpdateController;
import app.led.PlainUpdateController;
import app.led.AutoUpdateController;
import app.led.PttpAutoUpdateController;
import app.led.LedNotifier;
import app.led.StatusLedController;
import app.led.IntentLedController;
import app.led.SysfsLedController;
import app.led.SilentUpdateController;
import app.led.ToastUpdateController;
import app.led.LedDisplayController;
import app.led.UpdateController;
import app.mdm.MdmWorkScheduler;
import app.ui.AccountFragment;
import app.ui.AudioSettingsFragment;
import app.ui.CallListFragment;
import app.ui.ContactsFragment;
import app.ui.LogListFragment;
import app.ui.LoginFragment;
import app.ui.MessagesViewerFragment;
import app.ui.ReportIssueFragment;
import app.ui.SettingsDevicesFragment;
import app.ui.SubMainFragment;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.CallReceiver;
import com.dornefen.ptt.MediaButtonReceiver;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTAutoStartReceiver;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttButtonReceiver;
import com.dornefen.ptt.PttButtonReceiverDown;
import com.dornefen.ptt.PttButtonReceiverUp;
import com.dornefen.ptt.PttCyrusReceiver;
import com.dornefen.ptt.PttXcoverButtonReceiver;
import com.dornefen.ptt.mdm.MDMReceiver;
import com.dornefen.ptt.mdm.db.MDMDataBase;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Object graph for the app. Each Provider field is filled once in initialize(), and the inject
 * methods copy provider results into the fields of receivers, services, activities and fragments.
 */
public final class AppComponent extends SingletonC {
  /**
   * Read by every SwitchingProvider branch that needs a Context; it is final and set in the
   * constructor before any provider can run.
   */
  public final ApplicationContextModule appContextModule;

  /**
   * Comes from the Builder, which creates a default AppModule when none was set.
   */
  public final AppModule applicationModule;

  /**
   * Passed to child builders so that their components reach the application providers.
   */
  public final AppComponent componentSelf = this;

  /**
   * Yields the shared PttAudioManager (id 1), which is built from the cached audio player and
   * preferences.
   */
  public Provider<PttAudioManager> deviceProvider;

  /**
   * Yields the shared ResourceHolder (id 7), which is built from the cached ResourceHelper.
   */
  public Provider<ResourceHolder> deviceServiceProvider;

  /**
   * Yields id 2, a plain PttAudioPlayer; this same instance is also passed into PttAudioManager.
   */
  public Provider<PttAudioPlayer> audioPlayerProvider;

  /**
   * Yields id 3, the PttPreferences injected into many receivers, activities and fragments;
   * building it first builds DeviceQuirks (id 4).
   */
  public Provider<PttPreferences> preferencesProvider;

  /**
   * Yields id 0, the Room database; because it is cached, every holder shares one RoomDatabase
   * object.
   */
  public Provider<MDMDataBase> mdmDatabase;

  /**
   * Yields id 4, a DeviceQuirks built with no arguments.
   */
  public Provider<DeviceQuirks> deviceQuirksProvider;

  /**
   * Yields id 8, a TelephonyHelper built from the application Context.
   */
  public Provider<TelephonyHelper> telephonyHelperProvider;

  /**
   * Yields id 5, the model-specific UpdateController chosen from Build.MODEL on the first get().
   */
  public Provider<UpdateController> deviceSupplier;

  /**
   * Yields id 10; in this code only MessagesViewerFragment receives the GroupStore.
   */
  public Provider<GroupStore> groupStoreProvider;

  /**
   * Yields id 6; the same ResourceHelper also feeds the ResourceHolder built by id 7.
   */
  public Provider<ResourceHelper> resourceHelperProvider;

  /**
   * Yields id 9; in this code only onPushToTalkReady receives the MdmWorkScheduler.
   */
  public Provider<MdmWorkScheduler> mdmWorkSchedulerProvider;

  public AppComponent(ApplicationContextModule appContextModuleParam,
      AppModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
    this.appContextModule = appContextModuleParam;
    // The providers read appContextModule only when get() runs, so they work as long as the fields
    // are set before initialize().
    initialize(appContextModuleParam, applicationModuleParam);

  }

  /**
   * Usual entry point: set appContextModule on the builder, then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  // Wraps a provider so that it creates its value only once.
  private static Provider doubleCheck(Provider provider) {
    return DoubleCheck.provider(provider);
  }

  /**
   * The order of assignments does not matter, because each SwitchingProvider reads its sibling
   * providers through componentSelf only when get() is called; all eleven fields must be set
   * before the first get(), and the constructor ensures this. For example, deviceProvider.get()
   * runs case 1, which calls audioPlayerProvider.get() (case 2) and preferencesProvider.get()
   * (case 3, which in turn runs case 4), and each result is cached after its first call.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationContextModule appContextModuleParam,
      final AppModule applicationModuleParam) {
    this.mdmDatabase = doubleCheck(new SwitchingProvider<>(this, 0));
    this.audioPlayerProvider = doubleCheck(new SwitchingProvider<>(this, 2));
    this.deviceQuirksProvider = doubleCheck(new SwitchingProvider<>(this, 4));
    this.preferencesProvider = doubleCheck(new SwitchingProvider<>(this, 3));
    this.deviceProvider = doubleCheck(new SwitchingProvider<>(this, 1));
    this.deviceSupplier = doubleCheck(new SwitchingProvider<>(this, 5));
    this.resourceHelperProvider = doubleCheck(new SwitchingProvider<>(this, 6));
    this.deviceServiceProvider = doubleCheck(new SwitchingProvider<>(this, 7));
    this.telephonyHelperProvider = doubleCheck(new SwitchingProvider<>(this, 8));
    this.mdmWorkSchedulerProvider = doubleCheck(new SwitchingProvider<>(this, 9));
    this.groupStoreProvider = doubleCheck(new SwitchingProvider<>(this, 10));
  }

  /**
   * This and the other receiver injections read the same cached PttPreferences, so every receiver
   * holds one shared object.
   */
  @Override
  public void injectPttCyrusReceiver(PttCyrusReceiver receiver) {
    receiver.preferences = preferencesProvider.get();
  }

  /**
   * Each call returns a fresh builder; a Service must be passed to it before build().
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder(componentSelf);
  }

  /**
   * The field named buttonSource receives the PttPreferences singleton, as in the Up and Down
   * receivers.
   */
  @Override
  public void injectPttButtonReceiver(PttButtonReceiver receiver) {
    receiver.buttonSource = preferencesProvider.get();
  }

  @Override
  public void onKeyReceiver(KeyEventReceiver keyEventReceiver) {
    keyEventReceiver.preferences = preferencesProvider.get();
  }

  @Override
  public void attach(MDMReceiver receiver) {
    // If this is the first request for the database, case 0 builds it here.
    receiver.database = mdmDatabase.get();
    // the telephony helper is resolved here, but its value is not kept
    telephonyHelperProvider.get();
  }

  @Override
  public void onAutoStart(PTTAutoStartReceiver receiver) {
    receiver.pttPreferences = preferencesProvider.get();
  }

  @Override
  public void onCallReceiver(CallReceiver receiver) {
    receiver.preferences = preferencesProvider.get();
  }

  @Override
  public void injectPttButtonReceiverUp(PttButtonReceiverUp receiver) {
    receiver.buttonSource = preferencesProvider.get();
  }

  /**
   * Returns an immutable empty set, so it contributes no values.
   */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return Collections.<Boolean>emptySet();
  }

  @Override
  public void injectPttXcoverButtonReceiver(PttXcoverButtonReceiver receiver) {
    receiver.preferences = preferencesProvider.get();
  }

  @Override
  public void injectMediaButtonReceiver(MediaButtonReceiver receiver) {
  }

  @Override
  public void injectPttButtonReceiverDown(PttButtonReceiverDown receiver) {
    receiver.buttonSource = preferencesProvider.get();
  }

  /**
   * Each call returns a new builder, and each of its build() calls makes a separate
   * ActivityRetainedCImpl with its own cached lifecycle.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(componentSelf);
  }

  /**
   * Fills eight fields from eight different providers: settings gets the PttAudioManager, storage
   * the UpdateController, licenseChecker the PttPreferences, pttConfig the ResourceHelper,
   * networkState the ResourceHolder, mdmPolicy the TelephonyHelper and deviceInfo the
   * MdmWorkScheduler.
   */
  @Override
  public void onPushToTalkReady(DornefenPushToTalk obj) {
    obj.database = mdmDatabase.get();
    obj.settings = deviceProvider.get();
    obj.storage = deviceSupplier.get();
    obj.licenseChecker = preferencesProvider.get();
    obj.pttConfig = resourceHelperProvider.get();
    obj.networkState = deviceServiceProvider.get();
    obj.mdmPolicy = telephonyHelperProvider.get();
    obj.deviceInfo = mdmWorkSchedulerProvider.get();
  }

  /**
   * One class serves all eleven application bindings, and the id chooses the branch in get(). It
   * does no caching itself; the doubleCheck wrapper applied in initialize() does that.
   */
  public static final class SwitchingProvider<T> implements Provider<T> {
    public final AppComponent componentSelf;

    public final int id;

    public SwitchingProvider(AppComponent componentSelf, int id) {
      this.componentSelf = componentSelf;
      this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
      // Ids 0 to 10 match the assignments in initialize().
      switch (id) {
        case 0: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          // Executors.newCachedThreadPool returns a ThreadPoolExecutor, so the cast holds; the
          // pool grows on demand and reclaims threads that stay idle for sixty seconds.
          ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool(DatabaseThreadFactory.INSTANCE);
          // MDM_DB is the file name Room uses inside the app's database directory.
          RoomDatabase.Builder<MDMDataBase> databaseBuilder = Room.databaseBuilder(context, MDMDataBase.class, "MDM_DB");
          // When the schema version changes and no migration covers it, Room drops and recreates
          // the tables, discarding stored data instead of throwing.
          databaseBuilder.fallbackToDestructiveMigration();
          // TRUNCATE uses a rollback journal that is cut to zero length on commit, rather than
          // write-ahead logging.
          databaseBuilder.setJournalMode(RoomDatabase.JournalMode.TRUNCATE);
          // The same cached thread pool is given to both executors, so both share threads made by
          // DatabaseThreadFactory.
          databaseBuilder.setQueryExecutor(executor);
          databaseBuilder.setTransactionExecutor(executor);
          // Room opens the underlying file lazily, on first access, not during build().
          return (T) databaseBuilder.build();
        }
        case 1: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          // Reading the sibling providers means that PttAudioManager gets the same player and
          // preferences that the rest of the app receives.
          PttAudioPlayer audioPlayer = componentSelf.audioPlayerProvider.get();
          PttPreferences preferences = componentSelf.preferencesProvider.get();
          return (T) new PttAudioManager(context, audioPlayer, preferences);
        }
        case 2:
          // Needs no dependencies; the cache makes it the single player shared by all users.
          return (T) new PttAudioPlayer();
        case 3: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          DeviceQuirks deviceQuirks = componentSelf.deviceQuirksProvider.get();
          return (T) new PttPreferences(context, deviceQuirks);
        }
        case 4:
          // The cached DeviceQuirks is shared with PttPreferences through case 3.
          return (T) new DeviceQuirks();
        case 5: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          // A String switch compares with equals(), so a model matches only on an exact,
          // case-sensitive string.
          String model = Build.MODEL;
          UpdateController device = null;
          // picks the device implementation for the model
          if (model != null) {
            // Labels stacked without a break share one branch, so each label in such a group gets
            // the same class; unmatched strings reach default and leave device null.
            switch (model) {
              case "JIANXUN JX-600":
                device = new AutoUpdateController();
                break;
              case "TELO_TE390":
              case "TELO_TE390_G":
                device = new ToastUpdateController();
                break;
              case "toronto_sd7":
                device = new LedDisplayController();
                break;
              case "E550":
                device = new DialogUpdateController();
                break;
              case "E980":
                device = new PlainUpdateController();
                break;
              case "N50A":
                device = new PttpAutoUpdateController();
                break;
              case "N56A":
              case "N57A":
              case "N58A":
              case "N59A":
                device = new LedNotifier();
                break;
              case "T520":
              case "T620":
                device = new IntentLedController();
                break;
              case "T780":
                device = new SilentUpdateController();
                break;
              case "T522A":
              case "tvh30_39t512":
                device = new SysfsLedController();
                break;
              case "SOTEN_XL01A":
                device = new StatusLedController();
                break;
              default:
                break;
            }
          }
          // A null or unlisted model gets the base UpdateController.
          if (device == null) {
            device = new UpdateController();
          }
          // attach(context) runs for every returned device, including the fallback.
          device.attach(context);
          return (T) device;
        }
        case 6: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          // The ResourceHelper gets the application Context, not an activity Context.
          return (T) new ResourceHelper(context);
        }
        case 7: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          // Goes through the cached provider, so ResourceHolder shares its ResourceHelper with
          // every injection of resourceHelperProvider.
          ResourceHelper resourceHelper = componentSelf.resourceHelperProvider.get();
          return (T) new ResourceHolder(context, resourceHelper);
        }
        case 8: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          return (T) new TelephonyHelper(context);
        }
        case 9: {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSelf.appContextModule);
          return (T) new MdmWorkScheduler(context);
        }
        case 10:
          // Needs no Context or other dependency.
          return (T) new GroupStore();
        default:
          // Reached only for an id outside 0 to 10, and initialize() creates none.
          throw new AssertionError(id);
      }
    }
  }

  /**
   * The component must be given appContextModule; applicationModule falls back to a default.
   */
  public static final class Builder {
    public ApplicationContextModule appContextModule;

    public AppModule applicationModule;

    public Builder() {
    }

    /**
     * Stores the module without checking it; a missing or null value is caught later in build().
     */
    public Builder appContextModule(ApplicationContextModule appContextModule) {
      this.appContextModule = appContextModule;
      return this;
    }

    /**
     * appContextModule has no fallback and is checked first. applicationModule has no
     * setter, so unless the public field is set directly, a new AppModule is created.
     */
    public SingletonC build() {
      // Throws IllegalStateException when appContextModule was never set.
      Preconditions.checkBuilderRequirement(appContextModule, ApplicationContextModule.class);
      if (applicationModule == null) {
        this.applicationModule = new AppModule();
      }
      // Each build() returns a new component, and singletons are per component, so two builds give
      // two independent graphs with separate databases and preferences.
      return new AppComponent(appContextModule, applicationModule);
    }
  }

  /**
   * Needs no inputs, so build() can be called right away.
   */
  public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    public final AppComponent componentSelf;

    public ActivityRetainedCBuilder(AppComponent componentSelf) {
      this.componentSelf = componentSelf;
    }

    @Override
    public ActivityRetainedCImpl build() {
      return new ActivityRetainedCImpl(componentSelf);
    }
  }

  /**
   * activity() must be called before build().
   */
  public static final class ActivityCBuilder implements ActivityComponentBuilder {
    public final AppComponent componentSelf;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public Activity activity;

    public ActivityCBuilder(AppComponent componentSelf,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.componentSelf = componentSelf;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // checkNotNull throws NullPointerException for a null activity, so the error appears at the
      // setter, not at build().
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityCImpl build() {
      // Throws IllegalStateException when activity() was skipped.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(componentSelf, activityRetainedCImpl, activity);
    }
  }

  /**
   * Carries the application, retained and activity components down, so fragment injections can
   * reach both application singletons and activity-bound objects.
   */
  public static final class FragmentCBuilder implements FragmentComponentBuilder {
    public final AppComponent componentSelf;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public androidx.fragment.app.Fragment fragment;

    public FragmentCBuilder(AppComponent componentSelf,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.componentSelf = componentSelf;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(androidx.fragment.app.Fragment fragment) {
      // A null fragment fails here with NullPointerException.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentCImpl build() {
      // Throws IllegalStateException when fragment() was never called.
      Preconditions.checkBuilderRequirement(fragment, androidx.fragment.app.Fragment.class);
      return new FragmentCImpl(componentSelf, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * service() must be called before build().
   */
  public static final class ServiceCBuilder implements ServiceComponentBuilder {
    public final AppComponent componentSelf;

    public Service service;

    public ServiceCBuilder(AppComponent componentSelf) {
      this.componentSelf = componentSelf;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // Rejects a null service right away with NullPointerException.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceCImpl build() {
      // Throws IllegalStateException when service() was skipped.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(componentSelf, service);
    }
  }

  /**
   * A service scope with no providers of its own; its injection reads only application singletons.
   */
  public static final class ServiceCImpl extends ServiceC {
    public final AppComponent component;

    public ServiceCImpl(AppComponent component, Service serviceParam) {
      this.component = component;


    }

    /**
     * mode receives the model-specific UpdateController and phoneStateMonitor the TelephonyHelper,
     * the same instances that activities and fragments receive.
     */
    @Override
    public void onServiceReady(PTTService obj) {
      obj.mode = component.deviceSupplier.get();
      obj.phoneStateMonitor = component.telephonyHelperProvider.get();
    }
  }

  /**
   * Hilt's retained scope, which outlives activity configuration changes; it holds only the
   * lifecycle provider.
   */
  public static final class ActivityRetainedCImpl extends ActivityRetainedC {
    public final AppComponent component;

    /**
     * Passed to each ActivityCBuilder so that activity components point back to this retained
     * scope.
     */
    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public Provider<ActivityRetainedLifecycle> retainedLifecycleProvider;

    public ActivityRetainedCImpl(AppComponent component) {
      this.component = component;
      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // This is the only provider in this scope. getActivityRetainedLifecycle() returns whatever this wrapped
      // provider yields.
      this.retainedLifecycleProvider = doubleCheck(new ActivityRetainedCImpl.SwitchingProvider<ActivityRetainedLifecycle>(component, this, 0));
    }

    /**
     * Every activity component built from here shares this retained scope.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(component, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return retainedLifecycleProvider.get();
    }

    /**
     * get() does not use its constructor arguments: each call makes a new lifecycle object, and
     * the doubleCheck wrapper keeps the first one for each retained component.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public SwitchingProvider(AppComponent componentParam, ActivityRetainedCImpl activityRetainedCImplParam,
          int id) {

      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
      }
    }
  }

  /**
   * An activity scope that holds the concrete Activity for objects that need it, such as
   * PermissionsManager.
   */
  public static final class ActivityCImpl extends ActivityC {
    public final AppComponent component;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl = this;

    /**
     * The builder checks that it is non-null, and PermissionsManager receives it in
     * activityPermissionManager().
     */
    public final Activity activity;

    public ActivityCImpl(AppComponent component, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.component = component;
      this.activityRetainedCImpl = activityRetainedCImpl;

      this.activity = activityParam;


    }

    /**
     * Passes its own activity scope down so that fragments can build a PermissionsManager for the
     * host activity.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(component, activityRetainedCImpl, activityCImpl);
    }

    /**
     * PermissionsManager is made fresh on each call, while the preferences and telephony helper
     * are shared singletons.
     */
    @Override
    public void onActivityReady(PTTActivity obj) {
      obj.permissionsManager = activityPermissionManager();
      obj.pttPreferences = component.preferencesProvider.get();
      obj.telephonyHelper = component.telephonyHelperProvider.get();
    }

    /**
     * Sets the same three fields as onActivityReady, taken from the same sources.
     */
    @Override
    public void injectPTTBaseActivity(PTTBaseActivity obj) {
      obj.permissionsManager = activityPermissionManager();
      obj.pttPreferences = component.preferencesProvider.get();
      obj.telephonyHelper = component.telephonyHelperProvider.get();
    }

    /**
     * This is not cached: each call makes a new PermissionsManager bound to this activity, with
     * the shared UpdateController and PttPreferences.
     */
    public final PermissionsManager activityPermissionManager() {
      return new PermissionsManager(activity, component.deviceSupplier.get(), component.preferencesProvider.get())
          ;
    }
  }

  /**
   * A fragment scope that reaches application singletons through component and activity-bound
   * objects through activityCImpl.
   */
  public static final class FragmentCImpl extends FragmentC {
    public final AppComponent component;
    public final ActivityCImpl activityCImpl;

    public FragmentCImpl(AppComponent component, ActivityRetainedCImpl activityRetainedCImpl,
                  ActivityCImpl activityCImpl, androidx.fragment.app.Fragment fragmentParam) {
      this.component = component;
      this.activityCImpl = activityCImpl;

    }

    @Override
    public void inject(SubMainFragment obj) {
      // settingsHolder receives the PttPreferences singleton.
      obj.settingsHolder = component.preferencesProvider.get();
    }

    @Override
    public void onResult(LoginFragment obj) {
      // Both values are application singletons, shared with the activities.
      obj.preferences = component.preferencesProvider.get();
      obj.telephonyHelper = component.telephonyHelperProvider.get();
    }

    @Override
    public void onAttached(LogListFragment obj) {
      // logHelper receives the ResourceHolder singleton (id 7).
      obj.logHelper = component.deviceServiceProvider.get();
    }

    @Override
    public void injectAccountFragment(AccountFragment obj) {
      // settingsStore gets PttPreferences and dataBearerProvider gets TelephonyHelper.
      obj.settingsStore = component.preferencesProvider.get();
      obj.dataBearerProvider = component.telephonyHelperProvider.get();
    }

    @Override
    public void onAudioSettingsBound(AudioSettingsFragment obj) {
      // audioControl gets the same PttAudioManager that is injected elsewhere in the app.
      obj.audioControl = component.deviceProvider.get();
    }

    @Override
    public void injectDeviceFragment(SettingsDevicesFragment obj) {
      obj.settings = component.preferencesProvider.get();
    }

    @Override
    public void onPlayerStateChanged(MessagesViewerFragment obj) {
      // userStore receives the PttAudioManager, and attachmentHost receives a new
      // PermissionsManager tied to the host activity.
      obj.groupStore = component.groupStoreProvider.get();
      obj.userStore = component.deviceProvider.get();
      obj.attachmentHost = activityCImpl.activityPermissionManager();
    }

    @Override
    public void injectFragment(CallListFragment obj) {
      obj.pttPreferences = component.preferencesProvider.get();
      // callActions receives the ResourceHolder singleton.
      obj.callActions = component.deviceServiceProvider.get();
    }

    @Override
    public void onConnected(ContactsFragment obj) {
      // prefs receives the PttPreferences singleton.
      obj.prefs = component.preferencesProvider.get();
    }

    @Override
    public void onResult(ReportIssueFragment obj) {
    }
  }
}
