/*
 * Sends one HTTP GET or POST to a stored URL and keeps the response so its body can be read later.
 * fetchContentLength builds the headers: a user agent, gzip acceptance, then every entry of the
 * params JSON object. It sets up the HttpManager returned by g0_2.k() with a TLSv1.2 socket
 * factory, the default hostname verifier and this object's timeout. It then stores the response
 * and its status code in fields and turns the status and Content-Range header into a number.
 * readBody must follow a fetch: it reads the stored body once and clears the field. Both methods
 * rethrow checked exceptions unchecked through rethrowUnchecked.
 */
package app.net;

import androidx.lifecycle.g0_2;

import http.HttpDefaults;
import http.HttpHeaders;
import http.HttpManager;
import http.HttpMethod;
import http.HttpRequest;
import http.HttpResponse;

import text.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import core.ChannelProjection;

import collections.CollectionUtil;
import collections.MapUtil;

import org.json.JSONObject;

import util.Helpers;

import config.AgentInfo;

/**
 * Holds per-request state: url may be rewritten by a fetch, while response and code are
 * overwritten by each fetch.
 */
public final class HttpFetcher {
    public static final ChannelProjection Companion;
    /**
     * Status code of the most recent fetch, recorded for any status including non-2xx; stays 0
     * until the first fetch.
     */
    public int code;
    public final JSONObject params;
    /**
     * Set by fetchContentLength and set back to null by readBody, so each fetched body can be read
     * only once.
     */
    public HttpResponse response;
    /**
     * Starts at 15000 and is copied to the manager's timeout at the start of every fetch, so
     * changes take effect on the next call.
     */
    public int timeout;
    public String url;
    public final TrustAllManager trustEverythingSSLTrustManager;

    static {
        new g0_2();
        HttpDefaults defaults = HttpDefaults.INSTANCE;
        Companion = new ChannelProjection(defaults);
    }

    public HttpFetcher(String currUrl, JSONObject params) {
        // A null URL is rejected before any field is assigned.
        Helpers.checkParameterNotNull(currUrl, "currUrl");
        this.url = currUrl;
        this.params = params;
        this.timeout = 15000;
        this.trustEverythingSSLTrustManager = new TrustAllManager();
    }

    /** Reads the pending response body as text; the response is released afterwards. */
    public final String readBody() {
        try {
            // The inner finally clears response on every exit, including the early null returns
            // and a failed read, so a second readBody call returns null.
            try {
                HttpResponse current = this.response;
                if (current == null) {
                    return null;
                }
                http.HttpBody body = current.body;
                if (body == null) {
                    return null;
                }
                InputStream inputStream = body.toStream();
                if (inputStream == null) {
                    return null;
                }
                String content;
                try {
                    // The body is decoded with the platform default charset; any charset the
                    // response declares is not consulted.
                    Charset charsetDefaultCharset = Charset.defaultCharset();
                    Helpers.checkExpressionNotNull(charsetDefaultCharset, "defaultCharset()");
                    char[] buffer = new char[8192];
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charsetDefaultCharset);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                    StringWriter stringWriter = new StringWriter();
                    // Reads in chunks of up to 8192 chars until read returns -1; a 20000-char body
                    // arrives as 8192, 8192 and 3616 chars, then -1 ends the loop.
                    int read = bufferedReader.read(buffer);
                    while (read >= 0) {
                        stringWriter.write(buffer, 0, read);
                        read = bufferedReader.read(buffer);
                    }
                    content = stringWriter.toString();
                    Helpers.checkExpressionNotNull(content, "buffer.toString()");
                } catch (Throwable e) {
                    // On failure the stream is closed with the original throwable passed along,
                    // then that throwable is rethrown unchanged.
                    Helpers.closeFinally(inputStream, e);
                    throw e;
                }
                // Success path closes the stream with no pending throwable before returning the
                // text.
                Helpers.closeFinally(inputStream, null);
                return content;
            } finally {
                this.response = null;
            }
        } catch (Throwable undeclared) {
            // Reached for anything thrown inside, including checked I/O exceptions, which leave
            // the method undeclared.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Sends a GET request, or a POST with the given body, and returns the total size from the
     * Content-Range header, 1 for a plain 200 response, and 0 otherwise.
     */
    public final long fetchContentLength(Object body, String contentType) {
        try {
            // A URL with ":/" but no "://" has ":/" replaced by "://", so a scheme written with
            // one slash gets two; the rewrite is stored back into url.
            if (!StringUtils.contains(this.url, "://")) {
                this.url = StringUtils.replace(this.url, ":/", "://");
            }
            // Insertion order is kept. Params are added after the two defaults, so a param named
            // "User-Agent" or "Accept-Encoding" replaces the default value.
            Map requestHeaders = new LinkedHashMap();
            requestHeaders.put("User-Agent", AgentInfo.userAgent());
            requestHeaders.put("Accept-Encoding", "gzip");
            JSONObject params = this.params;
            if (params != null) {
                Iterator<String> itKeys = params.keys();
                Helpers.checkExpressionNotNull(itKeys, "it.keys()");
                while (itKeys.hasNext()) {
                    String key = itKeys.next();
                    Helpers.checkExpressionNotNull(key, "k");
                    // Every JSON value is sent as its toString form, so numbers and nested objects
                    // become text headers.
                    requestHeaders.put(key, params.get(key).toString());
                }
            }
            HttpManager manager = g0_2.k();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            SecureRandom random = new SecureRandom();
            String contentRange = null;
            // Passing null key and trust managers makes the context use the installed defaults;
            // only the random source is supplied.
            sslContext.init(null, null, random);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            Helpers.checkExpressionNotNull(socketFactory, "getInstance(\"TLSv1.2\").a\u2026)\n        }.socketFactory");
            manager.getClass();
            props.PropertyRef[] properties = HttpManager.PROPERTIES;
            // The property reference is only null-checked; the socket factory is written straight
            // into the manager's socketFactoryHolder.
            props.PropertyRef socketFactoryProperty = properties[1];
            delegates.ValueHolder socketFactoryHolder = manager.socketFactoryHolder;
            socketFactoryHolder.getClass();
            Helpers.checkParameterNotNull(socketFactoryProperty, "property");
            socketFactoryHolder.value = socketFactory;
            HttpManager verifierManager = g0_2.k();
            HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            verifierManager.getClass();
            props.PropertyRef verifierProperty = properties[2];
            delegates.ValueHolder verifierHolder = verifierManager.verifierHolder;
            verifierHolder.getClass();
            Helpers.checkParameterNotNull(verifierProperty, "property");
            // The platform's default hostname verifier goes into the verifierHolder in the same
            // direct way.
            verifierHolder.value = verifier;
            g0_2.k().timeout = this.timeout;
            core.ValueTriple result;
            // A null body selects GET; any other body selects POST. Both branches set baseHeaders
            // before building the request.
            if (body == null) {
                g0_2.k().baseHeaders = requestHeaders;
                HttpManager getManager = g0_2.k();
                String path = this.url;
                getManager.getClass();
                Helpers.checkParameterNotNull(path, "path");
                result = getManager.request(HttpMethod.GET, path, null).prepare().execute();
            } else {
                g0_2.k().baseHeaders = requestHeaders;
                // Only the exact form type is passed through as the content type; any other
                // contentType value is ignored and the body goes out as "application/json".
                if (Helpers.areEqual(contentType, "application/x-www-form-urlencoded")) {
                    result = g0_2.k().post(this.url, null).withContentType(contentType).body(body.toString(), text.DefaultCharsets.DEFAULT).execute();
                } else {
                    HttpRequest request = g0_2.k().post(this.url, null);
                    String bodyText = body.toString();
                    Charset charset = text.DefaultCharsets.DEFAULT;
                    Helpers.checkParameterNotNull(bodyText, "body");
                    Helpers.checkParameterNotNull(charset, "charset");
                    request.set("application/json");
                    result = request.body(bodyText, charset).execute();
                }
            }
            // The response is the second element of the execute result; checkNotNull throws if it
            // is missing, before any status is recorded.
            HttpResponse response = (HttpResponse) result.second;
            this.response = response;
            Helpers.checkNotNull(response);
            System.out.println(response.statusCode);
            HttpResponse checked = this.response;
            Helpers.checkNotNull(checked);
            this.code = checked.statusCode;
            HttpResponse current = this.response;
            // Only 2xx statuses go on to the Content-Range and 200 checks; every other status
            // falls through to return 0.
            if (current != null && current.statusCode / 100 == 2) {
                if (current != null) {
                    HttpHeaders headers = current.headers;
                    if (headers != null) {
                        Collection collection = (Collection) MapUtil.lookup(headers, "Content-Range");
                        if (collection != null) {
                            // Several Content-Range values are joined with commas into one string
                            // before parsing.
                            contentRange = android.text.TextUtils.join(",", collection);
                        }
                    }
                }
                // The total size follows the last "/" of the Content-Range value
                try {
                    if (!(contentRange == null || contentRange.length() == 0)) {
                        List list = StringUtils.split(contentRange, new String[]{"/"});
                        // If the split returns an empty list, the whole header value is parsed
                        // instead.
                        return Long.parseLong(!list.isEmpty() ? (String) CollectionUtil.last(list) : contentRange);
                    }
                } catch (Exception e) {
                }
                // A 2xx response without a usable Content-Range returns 1 only for exactly 200; a
                // 204 or a 206 with an unparsable range returns 0.
                if (this.code == 200) {
                    return 1L;
                }
            }
            return 0L;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Lets checked exceptions pass through without being declared
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
