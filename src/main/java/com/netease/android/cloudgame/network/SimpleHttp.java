/*
 * Runs HTTP requests from a queue and delivers their results on the UI thread. A singleton holds
 * the login state (codec, extra headers, cookie) and a logout counter. Each Request copies that
 * state when it is built and is queued by send. Its run method opens the connection, encodes the
 * body for /api/v2/ URLs, reads the response and routes it to handleResponse or onFailure. Success
 * and error callbacks are posted to the UI thread and check the cancel checker again before
 * running. A global ErrorListener or a per-request FailureInterceptor sees each failure before any
 * error callback or Toast.
 */
package com.netease.android.cloudgame.network;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import logging.Logger;

import com.google.gson.JsonSyntaxException;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.JsonUtil;
import com.netease.android.cloudgame.utils.MessageCodec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class SimpleHttp {

    private static final String TAG = "SimpleHttp";
    /**
     * Supplies the API proxies returned by getApi and createApi.
     */
    private static ApiProxyFactory apiFactory = new ApiProxyFactory();
    private static SimpleHttp instance = new SimpleHttp();
    /**
     * Incremented by each logout. Every Request records the value when it is built, so a response
     * that arrives after a later logout can be dropped.
     */
    private static int logoutCount;
    /**
     * Source of request ids, handed out through nextSerial.
     */
    private static long requestSerial = 0;
    /**
     * Codec, cookie and headers are copied into each new Request, so changing them later does not
     * affect requests that already exist.
     */
    private MessageCodec authProvider = null;
    private final Map<String, String> loginHeaders = new HashMap<>();
    private String cookie = null;
    private ErrorListener errorListener;

    private SimpleHttp() {
    }

    public static ApiService getApi() {
        return apiFactory.getService();
    }

    /**
     * @param cls   用于创建的接口类型class
     * @param <T>   用于创建的接口类型
     * @return 创建后的api实例
     */
    public static <T> T createApi(Class<T> cls) {
        return apiFactory.getApi(cls);
    }

    /**
     * Post-increment: returns the current value and then advances it, so the first call returns 0
     * and the next returns 1.
     */
    public static long nextSerial() {
        return requestSerial++;
    }

    public static SimpleHttp getInstance() {
        return instance;
    }

    private void notifyError(String url, Exception e) {
        if (errorListener != null) {
            errorListener.onError(url, e);
        }
    }

    /**
     * True only when a listener is set and it reports that it handled the error. With no listener,
     * nothing counts as handled.
     */
    private boolean handleGlobalError(String url, int httpCode, String fail) {
        return errorListener != null && errorListener.handleGlobalError(url, httpCode, fail);
    }

    public final void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * A null codec keeps the previous one, but the header map is always replaced: old headers are
     * cleared even when extHeaders is empty. extHeaders must not be null, because isEmpty and
     * keySet are called on it. Only header names are logged, never their values.
     */
    public final void login(Map<String, String> extHeaders, MessageCodec messageCodec) {
        if (messageCodec != null) {
            authProvider = messageCodec;
        }
        loginHeaders.clear();
        if (!extHeaders.isEmpty()) {
            loginHeaders.putAll(extHeaders);
        }
        Logger.infoFormat(TAG, "login header %s", extHeaders.keySet());
    }

    /**
     * Requests built before this call keep the old serial, so a successful response they receive
     * afterwards is logged and dropped. The request queue is then asked to cancel everything.
     */
    public void logout() {
        Logger.info(TAG, "logout");
        logoutCount++;
        RequestQueue.INSTANCE.cancelAll();
    }

    public static final class ErrorCodes {
        public static final int UPDATE = 9000;
        public static final int UNAUTHORIZED = 9002;
        public static final int RESPONSE_FAILED = 9003;
        public static final int HTTP_SSL_ERROR = 9004;

        public static boolean isSpecialErrorCode(int code) {
            return code == UPDATE || code == UNAUTHORIZED
                    || code == RESPONSE_FAILED || code == HTTP_SSL_ERROR;
        }
    }

    public interface ErrorCallback {
        void onError(int errorCode, String msg);
    }

    public interface ErrorListener {

        void onError(String url, Exception e);

        /**
         * @return 是否处理了错误
         */
        boolean handleGlobalError(String url, int errorCode, String msg);
    }

    /**
     * Ties a request to the lifetime of an Activity or View given through setLifecycleTarget.
     */
    public static final class LifecycleCancelChecker implements CancelChecker {
        private Object target;

        LifecycleCancelChecker(Object target) {
            this.target = target;
        }

        @Override
        public boolean isCancelled() {
            // An Activity counts as cancelled once it is finishing or destroyed, and a View once
            // it is detached from its window. Any other target, including null, never cancels.
            if (target instanceof Activity) {
                Activity activity = (Activity) target;
                return activity.isFinishing() || activity.isDestroyed();
            } else if (target instanceof View) {
                return !ViewCompat.isAttachedToWindow((View) target);
            }
            return false;
        }

    }

    public interface ResponseCallback<T> {
        void onSuccess(T data);
    }

    public interface CancelChecker {
        boolean isCancelled();
    }

    public interface StringCallback {
        void onSuccess(@NonNull String data);
    }

    /**
     * Returning true suppresses the error callback and Toast for that failure.
     */
    public interface FailureInterceptor {
        boolean shouldInterceptFailure(int httpCode, String fail);
    }

    /**
     * Fallback response type when no generic argument can be read. It has no fields.
     */
    public static class Response implements Serializable {

    }

    /**
     * A Runnable run by the request queue. Its login data is fixed at construction, and its
     * callbacks, params and timeout are set through the chained setters before send.
     */
    public static abstract class Request<T> implements Runnable {
        /**
         * The logout count at construction. It is compared with the current count before a success
         * is delivered.
         */
        final int serial;
        final long requestId;
        final String url;
        final Uri uri;
        final String method;
        private final String tag;
        /**
         * The type the JSON body is parsed into. String.class means the raw text is passed through
         * unparsed.
         */
        private final Type responseType;
        protected final MessageCodec authProvider;
        protected final String cookie;
        protected final Map<String, String> headers;
        protected final Map<String, Object> params = new HashMap<>();
        /**
         * Set in run from the final URL. It decides both whether the body is encoded and whether
         * the response is decoded.
         */
        protected boolean isV2Api = false;

        protected int timeout = 5000;
        /**
         * Rebuilt from params in run when params is non-empty. A body set directly survives only
         * when no params were added.
         */
        protected String requestBody = null;
        protected volatile CancelChecker cancelChecker;
        /**
         * errorCallback 为null 则用Toast提示错误
         *
         */
        protected ErrorCallback errorCallback;
        protected ResponseCallback<T> successCallback;
        protected StringCallback stringCallback = null;
        protected FailureInterceptor failureInterceptor = null;
        /**
         * When true, run fails at once with UNAUTHORIZED, and a successful response is turned into
         * the same failure.
         */
        private volatile boolean canceled = false;

        /**
         * Snapshots the singleton's codec, cookie and a copy of the login headers, so a later
         * login does not change this request.
         */
        Request(String url, String method) {
            serial = logoutCount;
            requestId = nextSerial();
            tag = "SimpleHttp.Request@" + requestId;
            this.authProvider = getInstance().authProvider;
            this.cookie = getInstance().cookie;
            this.headers = new HashMap<>(getInstance().loginHeaders);
            this.url = url;
            this.uri = Uri.parse(url);
            this.method = method;

            // response type comes from the generic argument of the concrete subclass
            Type genericSuperclass = getClass().getGenericSuperclass();
            // Only the direct superclass is read. For new GetRequest<Foo>(url){} that superclass
            // is GetRequest<Foo>, so the type is Foo. A class whose direct superclass carries no
            // type argument falls back to Response.
            if (genericSuperclass instanceof ParameterizedType) {
                responseType = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
            } else {
                responseType = Response.class;
            }
        }

        /**
         * A POST request whose params go as the JSON body.
         */
        public Request(String url) {
            this(url, "POST");
        }

        /**
         * Takes the response type directly instead of reading it from the subclass's generic
         * signature.
         */
        Request(String url, String method, Type responseType) {
            serial = logoutCount;
            requestId = nextSerial();
            tag = "SimpleHttp.Request@" + requestId;
            this.authProvider = getInstance().authProvider;
            this.cookie = getInstance().cookie;
            this.headers = new HashMap<>(getInstance().loginHeaders);
            this.url = url;
            this.uri = Uri.parse(url);
            this.method = method;
            this.responseType = responseType;
        }

        /**
         * Adds PATCH to HttpURLConnection's static list of allowed methods. It clears the final
         * modifier on that field through reflection and swaps in a new array. The LinkedHashSet
         * keeps the old order and avoids a second PATCH if one is already there. A missing field
         * is ignored silently, other errors are only logged, and in every case the request
         * continues.
         */
        private static void enablePatchMethod(String... methods) {
            try {
                Field methodsField = HttpURLConnection.class.getDeclaredField("methods");

                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);

                methodsField.setAccessible(true);

                String[] oldMethods = (String[]) methodsField.get(null);
                Set<String> methodsSet = new LinkedHashSet<String>(Arrays.asList(oldMethods));
                methodsSet.addAll(Collections.singletonList("PATCH"));
                String[] newMethods = methodsSet.toArray(new String[0]);

                methodsField.set(null/*static field*/, newMethods);
            } catch (NoSuchFieldException e) {
                // Ignore if no such field
            } catch (Throwable e) {
                Logger.error(e);
            }
        }

        /**
         * Wraps the code and message in the errcode/errmsgcn JSON that onFailure parses, so a
         * locally made error takes the same path as a server error body. For example, (9004, 9004,
         * msg) comes out of onFailure as code 9004 with msg.
         */
        private void notifyFailureJson(int httpCode, int errCode, String errMsg){
            try {
                JSONObject json = new JSONObject();
                json.put("errcode", errCode);
                json.put("errmsgcn", errMsg);
                onFailure(httpCode, json.toString());
            } catch (Exception e) {
                Logger.error(tag, e);
                onFailure(httpCode, "");
            }
        }

        private void onFailure(int httpCode, final String fail) {
            Logger.errorFormat(tag, "FAILED, url: %s, fail: %s, httpCode: %s", url, fail, httpCode);
            // These defaults apply when the body is empty or not this JSON. Because getInt runs
            // before getString, a body with errcode but no errmsgcn keeps the parsed code and the
            // default message.
            int errCode = ErrorCodes.UPDATE;
            String errMsg = "网络异常";
            if (!TextUtils.isEmpty(fail)) {
                try {
                    JSONObject jsonObject = new JSONObject(fail);
                    errCode = jsonObject.getInt("errcode");
                    errMsg = jsonObject.getString("errmsgcn");
                } catch (Exception e) {
                    Logger.error(tag, e);
                }
            }
            // A cancelled target gets nothing: no global handler, no interceptor, no callback.
            if (isCanceled()) {
                Logger.warn(tag, url, "invalid request, cancel it", errCode, errMsg);
                return;
            }

            // The listener's answer is only logged. Processing continues either way, so the
            // interceptor and the callback or Toast still run.
            if (getInstance().handleGlobalError(url, httpCode, fail)){
                Logger.warn(tag, url, "global error code,handle by default", errCode, errMsg);
            }
            // Returning true here skips the UI-thread error delivery.
            if (failureInterceptor != null && failureInterceptor.shouldInterceptFailure(httpCode, fail)) {
                return;
            }

            final int code = errCode;
            final String msg = errMsg;
//          主要作为兜底用。 需要业务代码主动设置cancelChecker，否则将不取消回调。
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        // Checked again on the UI thread, because the Activity or View may have
                        // ended between posting and running.
                        if (isCanceled()) {
                            Logger.warn(tag, url, "skipping");
                            return;
                        }
                        if (errorCallback != null) {
                            errorCallback.onError(code, msg);
                        } else if (code != ErrorCodes.RESPONSE_FAILED && code != ErrorCodes.UPDATE) {
                            Toast.makeText(CGApp.INSTANCE.getApplication(),
                                    String.format(Locale.US, "%s[%s]", msg, Integer.valueOf(code)),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.error(tag, e);
                    }
                }

                @Override
                public @NonNull String toString() {
                    return url + code + msg + errorCallback;
                }
            };
            CGApp.INSTANCE.runOnUiThreadRunnable(runnable);
        }

        private boolean isCanceled() {
            return cancelChecker != null && cancelChecker.isCancelled();
        }

        /**
         * A string callback receives the raw text on the calling worker thread, with no parsing
         * and no UI-thread post. Otherwise the text is parsed into responseType. A
         * JsonSyntaxException leaves this method and reaches run's general catch, which reports
         * RESPONSE_FAILED.
         */
        private void handleResponse(final String data) throws JsonSyntaxException {
            if (isCanceled()) {
                Logger.warn(tag, url, "invalid request, cancel it");
                return;
            }

            if (stringCallback != null) {
                stringCallback.onSuccess(data);
            } else {
                Object object = (responseType == String.class) ? data
                        : JsonUtil.fromJsonType(data, responseType);
                // A null parse result counts as an invalid response. It is reported as UPDATE with
                // an empty body, which shows no Toast.
                if (object != null) {
                    final Object value = object;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isCanceled()) {
                                    Logger.warn(tag, url, "skipping");
                                    return;
                                }
                                // Read once into a local, so the null check and the call use the
                                // same callback.
                                ResponseCallback<T> cb = successCallback;
                                if (cb != null) {
                                    cb.onSuccess((T) value);
                                }
                            } catch (Exception e) {
                                // An exception thrown by the success callback itself becomes an
                                // UPDATE failure, which posts a separate UI task for the error
                                // path.
                                Logger.error(e, "LogicApi crash in java(Add ResponseClass as param)?");
                                Logger.error(tag, e);
                                onFailure(ErrorCodes.UPDATE, "");
                            }
                        }

                        @Override
                        public @NonNull String toString() {
                            return url + value.getClass() + successCallback;
                        }
                    };
                    CGApp.INSTANCE.runOnUiThreadRunnable(runnable);
                } else {
                    Logger.error(tag, url, "INVALID RESPONSE", data);
                    onFailure(ErrorCodes.UPDATE, "");
                }
            }
        }

        /**
         * The path part of the URL only, without scheme, host or query.
         */
        public String getPath() {
            return uri.getPath();
        }

        public final Request<T> setErrorCallback(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public final Request<T> setSuccessCallback(ResponseCallback<T> successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        public final Request<T> setFailureInterceptor(FailureInterceptor failureInterceptor) {
            this.failureInterceptor = failureInterceptor;
            return this;
        }

        public final Request<T> setStringCallback(StringCallback stringCallback) {
            this.stringCallback = stringCallback;
            return this;
        }

        /**
         * 将参数以json格式抛给接口
         */
        public Request<T> putParam(String key, Object value){
            // Params become the JSON body for every method except GET, which appends them to the
            // query string instead. Putting a key again replaces its earlier value.
            this.params.put(key, value);
            return this;
        }

        public Request<T> putParams(Map<String, Object> params) {
            this.params.putAll(params);
            return this;
        }

        /** The chain form some callers use: param/success/fail/request are putParam/setSuccessCallback/setErrorCallback/send. */
        public final Request<T> param(String key, Object value) {
            return putParam(key, value);
        }

        public final Request<T> success(ResponseCallback<T> successCallback) {
            return setSuccessCallback(successCallback);
        }

        public final Request<T> fail(ErrorCallback errorCallback) {
            return setErrorCallback(errorCallback);
        }

        public final Request<T> request() {
            return send();
        }

        public final Request<T> send() {
            // Hands the request to the shared queue and returns the same request, so callers can
            // keep a reference to it.
            RequestQueue.INSTANCE.enqueue(this);
            return this;
        }

        /**
         * Default timeout is 5000ms
         */
        public Request<T> setTimeout(int timeout) {
            // Sets only the read timeout. Zero or a negative value keeps the previous one, and the
            // connect timeout stays fixed at 5000ms.
            this.timeout = timeout > 0 ? timeout : this.timeout;
            return this;
        }

        /**
         * 当{@param target}为Activity/View且生命周期结束不会再回调结果
         *
         * @param target can be null
         */
        public final Request<T> setLifecycleTarget(@Nullable Object target) {
            // Replaces any checker set earlier. With a null target, the checker never reports
            // cancelled.
            cancelChecker = new LifecycleCancelChecker(target);
            return this;
        }

        /** The callback chain as the profit pages write it: onSuccess/onError (or error)/execute. */
        public final Request<T> onSuccess(ResponseCallback<T> successCallback) {
            return setSuccessCallback(successCallback);
        }

        public final Request<T> onError(ErrorCallback errorCallback) {
            return setErrorCallback(errorCallback);
        }

        public final Request<T> error(ErrorCallback errorCallback) {
            return setErrorCallback(errorCallback);
        }

        public final Request<T> execute() {
            return send();
        }

        @Override
        public void run() {
            // A canceled request fails before any connection is opened.
            if (canceled) {
                onFailure(ErrorCodes.UNAUTHORIZED, "");
                return;
            }
            Map<String, String> propMap = new HashMap<>();

            if ("PATCH".equals(method)) {
                enablePatchMethod();
            }

            int httpCode = 0;
            String fail = null;
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                String realURL = url;
                // GET params are added as query parameters, so url with {a=1} becomes url?a=1.
                // Values go through String.valueOf, so a null value is sent as the text null.
                if ("GET".equals(method) && !params.isEmpty()) {
                    // get 和 post 都支持传params
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    for (String k : params.keySet()) {
                        builder.appendQueryParameter(k, String.valueOf(params.get(k)));
                    }
                    realURL = builder.build().toString();
                }

                conn = (HttpURLConnection) new URL(realURL).openConnection();
                conn.setRequestMethod(method);
                conn.setReadTimeout(timeout);
                conn.setConnectTimeout(5000);

                // requestBody is built for GET too, but the write step below only sends it for
                // other methods.
                if (!params.isEmpty()) {
                    requestBody = JsonUtil.toJson(params);
                }

                isV2Api = realURL.contains("/api/v2/");
                Logger.debug(tag, url, requestBody, method);
                // body before encoding, used for the debug record
                String plainBody = requestBody;

                // The plain JSON is encoded only for v2 URLs with a codec. Other URLs send it as
                // it is.
                if (isV2Api && authProvider != null) {
                    requestBody = authProvider.encode(requestBody);
                }

                // Empty params or the codec can leave null. An empty string makes the write step
                // below send no body.
                if (requestBody == null) {
                    requestBody = "";
                }
                // Binary codecs send octet-stream. Every other case is labelled as UTF-8 JSON.
                if (isV2Api && authProvider != null && authProvider.isBinary()) {
                    propMap.put("Content-Type", "application/octet-stream");
                } else {
                    propMap.put("Content-Type", "application/json; charset=UTF-8");
                }
                if (!TextUtils.isEmpty(cookie)) {
                    propMap.put("Cookie", cookie);
                }
                propMap.put("Accept", "application/json");
                propMap.put("X-Channel", ApkChannelUtil.getChannel());
                // Login headers are added last, so one with the same name overrides a default
                // above; for example, a login Content-Type replaces the JSON one.
                if (!headers.isEmpty()) {
                    propMap.putAll(headers);
                }
                for (Map.Entry<String, String> entry : propMap.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }

                boolean isDebug = CGApp.INSTANCE.getAppInfo().isDebug();
                if (isDebug) {
                    AccountCache.INSTANCE.recordRequest(requestId, method, url, propMap, plainBody);
                }

                // Only non-GET requests with a non-empty body open the output stream, and the body
                // is written as UTF-8 bytes.
                if (!"GET".equals(method) && !TextUtils.isEmpty(requestBody)) {
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(requestBody.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                }
                // Sends the request if it has not been sent yet and blocks until the status line
                // is read or the timeout expires.
                httpCode = conn.getResponseCode();
                Logger.debug(tag, url, requestBody, method, "httpCode:", httpCode);
                InputStream inputStream;
                // 2xx and 3xx read the normal stream. Other codes read the error stream, which can
                // be null when the server sent no body. That null is read as an empty body so the
                // real status still reaches onFailure.
                if (httpCode >= 200 && httpCode < 400) {
                    inputStream = conn.getInputStream();
                } else {
                    inputStream = conn.getErrorStream();
                    if (inputStream == null) {
                        inputStream = new ByteArrayInputStream(new byte[0]);
                    }
                }

                // Lines are joined without their line breaks, so a multi-line body arrives as one
                // line.
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                if (httpCode >= 200 && httpCode < 400) {
                    fail = builder.toString();
                    if (isV2Api && authProvider != null) {
                        fail = authProvider.decode(fail);
                        Logger.infoFormat(tag, "url: %s, after decode: %s", url, fail);
                    } else {
                        Logger.infoFormat(tag, "url: %s, no decode: %s", url, fail);
                    }

                    // A logout since construction makes the serial stale. The body is logged, but
                    // neither callback runs and onFailure is not called.
                    if (serial != logoutCount) {
                        Logger.warnFormat(tag, "mSerial %d != %d", serial, logoutCount);
                    } else {
                        if (canceled) {
                            onFailure(ErrorCodes.UNAUTHORIZED, "");
                        } else {
                            handleResponse(fail);
                        }
                    }
                } else {
                    Logger.debug(tag, url, requestBody, builder);
                    // Error bodies are decoded the same way as successes and passed to onFailure
                    // together with the real status.
                    fail = builder.toString();
                    if (isV2Api && authProvider != null) {
                        fail = authProvider.decode(fail);
                    }
                    onFailure(httpCode, fail);
                }
            } catch (SSLHandshakeException e) {
                Logger.error(tag, url, e);
                getInstance().notifyError(url, e);
                notifyFailureJson(ErrorCodes.HTTP_SSL_ERROR,
                        ErrorCodes.HTTP_SSL_ERROR, "访问异常，请确认系统时间正确，或者更换网络环境再试");
            } catch (Exception e) {
                // Any other exception, such as IO errors, timeouts, or parse errors thrown from
                // handleResponse, notifies the listener and reports RESPONSE_FAILED.
                getInstance().notifyError(url, e);
                Logger.error(tag, e);
                Logger.error(tag, url, "httpCode:", httpCode);
                if (conn != null) {
                    try {
                        // Reading headers can itself throw on a broken connection, so errors here
                        // are ignored and do not hide the original failure.
                        if (!conn.getHeaderFields().isEmpty()) {
                            for (Map.Entry<String, List<String>> entry :
                                    conn.getHeaderFields().entrySet()) {
                                Logger.error(tag, url, "response header:", entry.getKey(), TextUtils.join(";", entry.getValue()));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                Logger.error(tag, url, "response:", fail);
                onFailure(ErrorCodes.RESPONSE_FAILED, "网络异常，请稍后重试");
            } finally {
                // Runs on every exit from the try, so a response record is written even after an
                // exception. fail is still null when no body was read.
                boolean isDebug = CGApp.INSTANCE.getAppInfo().isDebug();
                if (isDebug) {
                    AccountCache.INSTANCE.recordResponse(requestId, fail, httpCode);
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    // Releases the connection after the body has been fully read and the reader
                    // closed.
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Abstract, so callers subclass it, often anonymously. That subclassing is what lets the
     * constructor read T from the generic superclass.
     */
    public static abstract class GetRequest<T> extends Request<T> {
        public GetRequest(String url) {
            super(url, "GET");
        }
    }

    public static abstract class PostRequest<T> extends Request<T> {
        public PostRequest(String url) {
            super(url, "POST");
        }
    }

    public static abstract class DeleteRequest<T> extends Request<T> {
        public DeleteRequest(String url) {
            super(url, "DELETE");
        }
    }

    /**
     * This method makes run call enablePatchMethod before opening each connection.
     */
    public static abstract class PatchRequest<T> extends Request<T> {
        public PatchRequest(String url) {
            super(url, "PATCH");
        }
    }

}
