/*
 * Application-wide dependency graph built from one Context. Most services are Kotlin lazies,
 * created on first getValue and then cached. The settings, eventLogger, time, device and client
 * lazies all read the one storage lazy cast to ConfigStore, so they share a single AppStorage. The
 * permission check is a plain lambda, run on every call, and both NetworkClient and
 * DeviceInfoProvider receive it. Containers such as AdComponents read these lazies directly, so
 * reading one of theirs can trigger creation here. Field names don't match their contents; for
 * example, networkInfo holds a SiteInfo and timeLazy holds a NetworkInfo.
 */
package container;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

import advertisingid.AdIdProvider;
import advertisingid.ConsentPreferences;

import config.ConfigStore;
import config.PermissionChecker;

import storage.AppStorage;
import storage.SiteInfo;

import device.UserAgentProvider;

import environment.DeviceInfoProvider;
import environment.DeviceProfile;
import environment.NetworkInfo;
import environment.SessionSettings;

import network.NetworkClient;

public final class AppModule {

    @NotNull
    public final Lazy preferences;
    @NotNull
    public final Lazy storage;
    /**
     * Not lazy: each call checks the permission against the Context afresh, so a grant made later
     * is picked up.
     */
    @NotNull
    public final PermissionChecker browserProvider;
    @NotNull
    public final Lazy userAgentLazy;
    @NotNull
    public final Lazy networkInfo;
    @NotNull
    public final Lazy eventLoggerLazy;
    @NotNull
    public final Lazy timeLazy;
    @NotNull
    public final Lazy settingsLazy;
    @NotNull
    public final Lazy deviceLazy;
    @NotNull
    public final Lazy clientLazy;
    @NotNull
    public final Lazy permissionLazy;
    @NotNull
    public final Lazy cacheLazy;

    public AppModule( @NotNull Context context) {
        super();
        // Disk access for the preferences file is put off until this lazy is first read, which
        // happens through cacheLazy.
        this.preferences = LazyKt.lazy(() -> {
            return providePreferences(context);
        });
        this.storage = LazyKt.lazy(() -> {
            return provideStorage(context);
        });
        this.browserProvider = (permission) -> {
            return hasPermission(context, permission);
        };
        this.userAgentLazy = LazyKt.lazy(() -> {
            return provideUserAgent(context);
        });
        this.networkInfo = LazyKt.lazy(() -> {
            return provideBrowser(context);
        });
        this.eventLoggerLazy = LazyKt.lazy(() -> {
            return provideEventLogger(this);
        });
        // Holds a NetworkInfo built over the shared storage.
        this.timeLazy = LazyKt.lazy(() -> {
            return provideNetworkInfo(this);
        });
        this.settingsLazy = LazyKt.lazy(() -> {
            return provideSettings(this);
        });
        this.deviceLazy = LazyKt.lazy(() -> {
            return provideDeviceInfo(this);
        });
        this.clientLazy = LazyKt.lazy(() -> {
            return provideClient(this);
        });
        // Holds the AdIdProvider, which is built straight from the Context and needs no other
        // lazy.
        this.permissionLazy = LazyKt.lazy(() -> {
            return provideAdIdProvider(context);
        });
        this.cacheLazy = LazyKt.lazy(() -> {
            return providePrefsStore(this);
        });
    }

    public static final SharedPreferences providePreferences(Context context) {
        // The file name is the package name plus "_preferences", opened in MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        return prefs;
    }

    public static final AppStorage provideStorage(Context context) {
        return new AppStorage(context);
    }

    public static final boolean hasPermission(Context context,  @NotNull String permission) {
        boolean granted;
        // A result of 0 is PackageManager.PERMISSION_GRANTED; any other result counts as not
        // granted.
        if (context.checkSelfPermission(permission) == 0) {
            granted = true;
        } else {
            granted = false;
        }
        return granted;
    }

    public static final String identity( @NotNull String value) {
        return value;
    }

    public static final SessionSettings provideSettings(AppModule appModule) {
        return new SessionSettings((ConfigStore) appModule.storage.getValue());
    }

    public static final UserAgentProvider provideUserAgent(Context context) {
        // getDefaultUserAgent runs once, when userAgentLazy is first read. The provider returned
        // below then hands back that captured string on every call.
        String agentString = WebSettings.getDefaultUserAgent(context);
        return () ->identity(agentString);
    }

    public static final SiteInfo provideBrowser( Context context) {
        return new SiteInfo(context);
    }

    public static final DeviceProfile provideEventLogger( AppModule appModule) {
        return new DeviceProfile((ConfigStore) appModule.storage.getValue());
    }

    public static final NetworkInfo provideNetworkInfo(AppModule appModule) {
        return new NetworkInfo((ConfigStore) appModule.storage.getValue());
    }

    public static final ConsentPreferences providePrefsStore(AppModule appModule) {
        // The consent store and anything else reading preferences share this one SharedPreferences
        // object.
        SharedPreferences prefs = (SharedPreferences) appModule.preferences.getValue();
        return new ConsentPreferences(prefs);
    }

    public static final NetworkClient provideClient( AppModule appModule) {
        // The client gets the permission lambda itself, not a result, so it can check permissions
        // at whatever time it uses them.
        return new NetworkClient((ConfigStore) appModule.storage.getValue(), appModule.browserProvider);
    }

    public static final DeviceInfoProvider provideDeviceInfo(AppModule appModule) {
        return new DeviceInfoProvider((ConfigStore) appModule.storage.getValue(), appModule.browserProvider);
    }

    public static final AdIdProvider provideAdIdProvider(Context context) {
        return new AdIdProvider(context);
    }
}
