package com.eldero.android.start;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The start's browser for WebViews: Robolectric's WebView loads nothing, so each URL a WebView is
 * asked to load is opened here as the real one would: an asset or an http(s) page is read and its
 * text kept for the screen print, a redirect is offered to shouldOverrideUrlLoading, and the
 * client's page events fire (onPageStarted, progress 100, onPageFinished). goBack opens the
 * previous page. javascript: URLs are not run (there is no script engine): they are shown.
 */
final class WebViews {

    /** Records every URL a WebView is asked to load, and every step back. */
    @Implements(WebView.class)
    public static class Recording extends ShadowWebView {
        @RealObject
        private WebView view;

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            state(view).pending.add(url);
        }

        @Override
        @Implementation
        protected void goBack() {
            State s = state(view);
            if (s.index > 0) {
                s.index--;
                s.pending.add(BACK + s.history.get(s.index));
            }
        }

        @Override
        @Implementation
        protected boolean canGoBack() {
            return state(view).index > 0;
        }
    }

    private static final String BACK = "\0back:";

    private static final class State {
        final Deque<String> pending = new ArrayDeque<>();
        final List<String> history = new ArrayList<>();
        int index = -1;
        String url;
        String page = "";
    }

    private static final Map<WebView, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private WebViews() {
    }

    private static State state(WebView view) {
        return STATES.computeIfAbsent(view, v -> new State());
    }

    /** Opens the URLs the WebViews under root were asked to load; true if there were any. */
    static boolean follow(View root) {
        boolean any = false;
        for (WebView view : find(root, new ArrayList<>())) {
            State s = state(view);
            while (!s.pending.isEmpty()) {
                any = true;
                String url = s.pending.poll();
                if (url.startsWith(BACK)) {
                    show(view, s, url.substring(BACK.length()));
                } else if (url.startsWith("javascript:")) {
                    s.page = "(script not run: " + url.substring("javascript:".length()) + ")";
                } else {
                    s.history.subList(s.index + 1, s.history.size()).clear();
                    s.history.add(url);
                    s.index++;
                    show(view, s, url);
                }
            }
        }
        return any;
    }

    /** The top WebView under root follows a link to url, as a tap on it would. */
    static void open(View root, String url) {
        List<WebView> views = find(root, new ArrayList<>());
        if (views.isEmpty()) {
            throw new IllegalArgumentException("no WebView on the screen");
        }
        WebView view = views.get(views.size() - 1);
        if (!overridden(view, url)) {
            view.loadUrl(url);
        }
    }

    /** " url=... page: ..." for a WebView, else null. */
    static String describe(View v) {
        if (!(v instanceof WebView)) {
            return null;
        }
        State s = state((WebView) v);
        return s.url == null ? " (empty)" : " url=" + s.url + (s.page.isEmpty() ? "" : "\n    page: " + s.page);
    }

    private static void show(WebView view, State s, String url) {
        WebViewClient client = shadow(view).getWebViewClient();
        WebChromeClient chrome = shadow(view).getWebChromeClient();
        s.url = url;
        s.page = "";
        if (client != null) {
            client.onPageStarted(view, url, (Bitmap) null);
        }
        String redirect = null;
        try {
            if (url.startsWith("file:///android_asset/")) {
                try (InputStream in = view.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
                    s.page = text(new String(read(in), StandardCharsets.UTF_8));
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                int code = c.getResponseCode();
                if (code / 100 == 3 && c.getHeaderField("Location") != null) {
                    redirect = new URL(new URL(url), c.getHeaderField("Location")).toString();
                    if (c.getHeaderField("Location").startsWith("file:")) {
                        redirect = c.getHeaderField("Location");
                    }
                } else {
                    InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                    s.page = (code >= 400 ? "(HTTP " + code + ") " : "") + (in == null ? "" : text(new String(read(in), StandardCharsets.UTF_8)));
                }
            } else {
                s.page = "(cannot open " + url + ")";
            }
        } catch (IOException e) {
            s.page = "(page failed: " + e + ")";
        }
        if (redirect != null) {
            s.page = "(redirected to " + redirect + ")";
            if (!overridden(view, redirect)) {
                view.loadUrl(redirect);
            }
            return;
        }
        if (chrome != null) {
            chrome.onProgressChanged(view, 100);
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    private static boolean overridden(WebView view, String url) {
        WebViewClient client = shadow(view).getWebViewClient();
        if (client == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return uri;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    /** The visible text of a page, with each link as "text [-> href]". */
    private static String text(String html) {
        String s = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", " ")
                .replaceAll("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", "$2 [-> $1]")
                .replaceAll("(?s)<[^>]*>", " ")
                .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
        return s.replaceAll("\\s+", " ").trim();
    }

    private static byte[] read(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static ShadowWebView shadow(WebView view) {
        return org.robolectric.shadow.api.Shadow.extract(view);
    }

    private static List<WebView> find(View v, List<WebView> found) {
        if (v instanceof WebView) {
            found.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), found);
            }
        }
        return found;
    }
}
