/*
 * Application-wide dependency graph built from one Context. Most services are Kotlin lazies,
 * created on first getValue and then cached. The settings, deviceProfile, networkInfo, device and
 * client lazies all read the one storage lazy cast to ConfigStore, so they share one AppStorage. The
 * permission check is a plain lambda, run on every call, and both NetworkClient and
 * DeviceInfoProvider receive it. Containers such as AdComponents read these lazies directly, so
 * reading one of theirs can trigger creation here.
 */
package container;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
    public final PermissionChecker permissionChecker;
    @NotNull
    public final Lazy userAgentLazy;
    @NotNull
    public final Lazy siteInfo;
    @NotNull
    public final Lazy deviceProfileLazy;
    @NotNull
    public final Lazy networkInfoLazy;
    @NotNull
    public final Lazy settingsLazy;
    @NotNull
    public final Lazy deviceLazy;
    @NotNull
    public final Lazy clientLazy;
    @NotNull
    public final Lazy adIdProviderLazy;
    @NotNull
    public final Lazy consentPreferencesLazy;

    public AppModule( @NotNull Context context) {
        super();
        // Disk access for the preferences file is put off until this lazy is first read, which
        // happens through consentPreferencesLazy.
        this.preferences = LazyKt.lazy(() -> {
            return providePreferences(context);
        });
        this.storage = LazyKt.lazy(() -> {
            return provideStorage(context);
        });
        this.permissionChecker = (permission) -> {
            return hasPermission(context, permission);
        };
        this.userAgentLazy = LazyKt.lazy(() -> {
            return provideUserAgent(context);
        });
        this.siteInfo = LazyKt.lazy(() -> {
            return provideSiteInfo(context);
        });
        this.deviceProfileLazy = LazyKt.lazy(() -> {
            return provideDeviceProfile(this);
        });
        // Holds a NetworkInfo built over the shared storage.
        this.networkInfoLazy = LazyKt.lazy(() -> {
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
        this.adIdProviderLazy = LazyKt.lazy(() -> {
            return provideAdIdProvider(context);
        });
        this.consentPreferencesLazy = LazyKt.lazy(() -> {
            return providePrefsStore(this);
        });
    }

    public static final SharedPreferences providePreferences(Context context) {
        // The file name is the package name plus "_preferences", opened in MODE_PRIVATE.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static final AppStorage provideStorage(Context context) {
        return new AppStorage(context);
    }

    public static final boolean hasPermission(Context context,  @NotNull String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static final SessionSettings provideSettings(AppModule appModule) {
        return new SessionSettings((ConfigStore) appModule.storage.getValue());
    }

    public static final UserAgentProvider provideUserAgent(Context context) {
        // getDefaultUserAgent runs once, when userAgentLazy is first read. The provider returned
        // below then hands back that captured string on every call.
        String agentString = WebSettings.getDefaultUserAgent(context);
        return () -> agentString;
    }

    public static final SiteInfo provideSiteInfo( Context context) {
        return new SiteInfo(context);
    }

    public static final DeviceProfile provideDeviceProfile( AppModule appModule) {
        return new DeviceProfile((ConfigStore) appModule.storage.getValue());
    }

    public static final NetworkInfo provideNetworkInfo(AppModule appModule) {
        return new NetworkInfo((ConfigStore) appModule.storage.getValue());
    }

    public static final ConsentPreferences providePrefsStore(AppModule appModule) {
        // The consent store and anything else reading preferences share this one SharedPreferences
        // object.
        return new ConsentPreferences((SharedPreferences) appModule.preferences.getValue());
    }

    public static final NetworkClient provideClient( AppModule appModule) {
        // The client gets the permission lambda itself, not a result, so it can check permissions
        // at whatever time it uses them.
        return new NetworkClient((ConfigStore) appModule.storage.getValue(), appModule.permissionChecker);
    }

    public static final DeviceInfoProvider provideDeviceInfo(AppModule appModule) {
        return new DeviceInfoProvider((ConfigStore) appModule.storage.getValue(), appModule.permissionChecker);
    }

    public static final AdIdProvider provideAdIdProvider(Context context) {
        return new AdIdProvider(context);
    }
}
