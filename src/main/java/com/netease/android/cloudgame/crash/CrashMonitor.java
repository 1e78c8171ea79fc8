/*
 * Sets up error reporting through SentryManager and enriches each reported event. init() registers
 * CrashEventProcessor and a scope callback that tags events with process, channel and revision;
 * onPrivacyAgree() later reinitialises with tracing options. Other code registers
 * CrashExtraProvider instances through addExtraProvider, and the processor asks them for extras on
 * each error in the main process. For errors, the processor also writes the process name and
 * launch time to CrashExtraMMKV, which hasCrashExtraAndClear() later checks and wipes.
 */
package com.netease.android.cloudgame.crash;

import android.app.Application;
import android.util.Log;

import app.login.LoginStore;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.ChannelUtil;
import com.netease.android.cloudgame.utils.LogcatWatcher;
import com.netease.android.cloudgame.utils.VersionUtils;

import io.sentry.SentryLevel;
import io.sentry.Breadcrumb;
import io.sentry.ScopeCallback;
import io.sentry.protocol.Message;
import io.sentry.protocol.SentryException;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.EventProcessor;
import io.sentry.Hint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import logging.Logger;

import app.device.CustomizeSettings;

/** 错误监控服务 */
public final class CrashMonitor {

    public static final CrashMonitor INSTANCE = new CrashMonitor();

    private static final String TAG = "CrashMonitor";

    private static final String dsn = "https://SENTRY_PUBLIC_KEY@sentry.example/SENTRY_PROJECT_ID";

    /**
     * Guarded by synchronizing on the list itself; the processor copies it under that lock so
     * provider callbacks run without holding it.
     */
    private static final List<CrashExtraProvider> extraProviders = new ArrayList<>();

    /**
     * Constant names are sent as tag keys, so renaming one renames the tag in reports.
     */
    private enum CrashTag {
        process,
        channel,
        revision;
    }

    /**
     * Constant names become the keys inside the crash_report_info extra.
     */
    public enum CrashReport {
        has_ad
    }

    /**
     * A throw from getExtras() is logged, and the processor moves on to the next provider for that
     * event.
     */
    public interface CrashExtraProvider {
        Map<CrashReport, Object> getExtras();
    }

    /**
     * Runs on every event. When isCrashed() holds, it logs the stack and flushes. When isErrored() holds, it
     * stores crash extras and, in the main process, attaches provider extras and log lines.
     */
    private static class CrashEventProcessor implements EventProcessor {
        @Override
        public SentryEvent process(SentryEvent event, Hint hint) {
            if (event.isCrashed()) {
                Logger.error(TAG, "Crash Found!");

                // Prefers the event's throwable. Otherwise it uses the entry CollectionsKt.firstOrNull picks from
                // getExceptions(). If neither exists, the string "null" is logged.
                String stack = null;
                if (event.getThrowable() != null) {
                    stack = Log.getStackTraceString(event.getThrowable());
                } else {
                    List<SentryException> exceptions = event.getExceptions();
                    if (exceptions != null) {
                        SentryException exception = CollectionsKt.firstOrNull(exceptions);
                        stack = exception != null ? exception.getValue() : null;
                    }
                }
                Logger.error(TAG, String.valueOf(stack));
                // Flushing before ChannelUtil.handleCrash pushes out the crash lines just logged
                // before that call runs.
                Logger.flush();

                ChannelUtil.handleCrash();
            }

            if (event.isErrored()) {
                // Runs for every error, crash or not; hasCrashExtraAndClear() reports whether the
                // PROCESS_NAME key written here is present.
                CrashExtraMMKV.INSTANCE.getMmkv()
                        .putString(CrashExtraMMKV.Key.PROCESS_NAME.name(), ChannelUtil.getProcessName())
                        .putLong(CrashExtraMMKV.Key.LAUNCH_TIME.name(), CGApp.INSTANCE.getLaunchTime())
                        .commit();

                if (ChannelUtil.isMainProcess()) {
                    Map<String, Object> extra = new HashMap<>();

                    List<CrashExtraProvider> providers;
                    synchronized (extraProviders) {
                        providers = new ArrayList<>(getExtraProviders());
                    }
                    for (CrashExtraProvider provider : providers) {
                        try {
                            for (Map.Entry<CrashReport, Object> item : provider.getExtras().entrySet()) {
                                CrashReport key = item.getKey();
                                Object value = item.getValue();

                                // Keys are enum names, so when two providers return the same key,
                                // the later provider in registration order wins.
                                extra.put(key.name(), value);
                            }
                        } catch (Throwable e) {
                            Logger.error(CrashMonitor.TAG, e);
                        }
                    }
                    event.setExtra("crash_report_info", extra);
                    // Log lines are joined by newlines into one breadcrumb under category logcat;
                    // nothing is added when the watcher holds none.
                    Collection<String> messages = LogcatWatcher.INSTANCE.getLogLines();
                    if (!messages.isEmpty()) {
                        Breadcrumb attachment = Breadcrumb.info(String.join("\n", messages));
                        attachment.setCategory("logcat");
                        event.addBreadcrumb(attachment);
                    }
                }
            }
            return event;
        }

        @Override
        public io.sentry.protocol.SentryTransaction process(io.sentry.protocol.SentryTransaction transaction, Hint hint) {
            // Transactions pass through unchanged.
            return transaction;
        }
    }

    private static final CrashEventProcessor eventProcessor = new CrashEventProcessor();

    private CrashMonitor() {
    }

    /**
     * Returns the live list, not a copy; callers that read or change it should synchronize on it
     * as addExtraProvider does.
     */
    public static final List<CrashExtraProvider> getExtraProviders() {
        return extraProviders;
    }

    public static final String getTag() {
        return TAG;
    }

    public boolean hasCrashExtraAndClear() {
        CrashExtraMMKV crashExtra = CrashExtraMMKV.INSTANCE;
        // The check happens before clear(), and clear() wipes every key, so a stored error marker
        // yields true once and false on later calls until another error is recorded.
        boolean hasExtra = crashExtra.getMmkv().containsKey(CrashExtraMMKV.Key.PROCESS_NAME.name());
        crashExtra.getMmkv().clear();
        return hasExtra;
    }

    public void init(Application application) {
        Logger.info(TAG, "init");

        // The suffix is set before init so it is already in place when SentryManager initialises.
        SentryManager.INSTANCE.setReleaseSuffix(VersionUtils.getReleaseSuffix());
        SentryManager.INSTANCE.init(application, dsn, "release", VersionUtils.getVersionName(),
                eventProcessor, options -> options.setDebug(false));
        SentryManager.INSTANCE.addScopeCallback(scope -> {
            scope.setTag(CrashTag.process.name(), ChannelUtil.getProcessName());
            scope.setTag(CrashTag.channel.name(), ApkChannelUtil.getChannel());
            scope.setTag(CrashTag.revision.name(), VersionUtils.getRevision());
        });
        // Uses the uid LoginStore holds at init time; setUser replaces it later.
        SentryManager.INSTANCE.setUser(LoginStore.getInstance().getUid());
    }

    public void setUser(String uid) {
        SentryManager.INSTANCE.setUser(uid);
    }

    public void onPrivacyAgree() {
        Logger.info(TAG, "onPrivacyAgree");
        SentryManager.INSTANCE.reinit(options -> {
            // The sample rate comes from settings as a float and defaults to 0.01, so about one
            // transaction in a hundred is traced; it is widened to double for the options.
            options.setTracesSampleRate((double) CustomizeSettings.INSTANCE.getFloatOrDefault("cg_app_config", "sentry_trace_sample_rate", 0.01f));
            options.setAttachViewHierarchy(false);
            options.setEnableUserInteractionTracing(false);
        });
    }

    public void addExtraProvider(CrashExtraProvider provider) {
        synchronized (extraProviders) {
            // A provider already present by equals() is ignored, so registering the same provider
            // twice adds it once.
            if (!extraProviders.contains(provider)) {
                extraProviders.add(provider);
            }
        }
    }

    public void captureEvent(SentryLevel level, Message message, ScopeCallback callback) {
        SentryEvent event = new SentryEvent();
        event.setMessage(message);
        event.setLevel(level);
        String n = message.getFormatted();
        // A null message text is replaced so CollectionsKt.listOf never receives null.
        if (n == null) {
            n = "";
        }
        // The fingerprint is the formatted text alone, so events with identical text group
        // together whatever their level, and all events without text share one group.
        event.setFingerprints(CollectionsKt.listOf(n));
        Sentry.captureEvent(event, scope -> {
            // The wrapper skips the caller's callback when it is null.
            if (callback != null) {
                callback.run(scope);
            }
        });
    }

}
