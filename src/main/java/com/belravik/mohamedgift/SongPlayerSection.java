/*
 * Builds a screen that plays one song in an embedded WebView, with its title, artist, a short note
 * and buttons that open the same video outside the app. build() checks once whether the device is
 * online. If so, it loads a generated IFrame page whose JavaScript reports back through the Bridge
 * object. If not, it shows an offline box in the same black stage. An embed error reported by the
 * page swaps the WebView for the fallback panel, and onDestroy tears the WebView down and nulls it
 * so later callbacks skip it.
 */
package com.belravik.mohamedgift;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Song player. The track is a YouTube id, rendered through the YouTube IFrame
 * API inside a WebView. If the embed reports an error, a fallback with a gold
 * button to open the video in YouTube is shown.
 *
 * Playback needs network; offline, the stage shows a short notice instead.
 */
class SongPlayerSection extends Section {

    /**
     * Fixed per instance; videoId is spliced into both the embed page and the external watch URL.
     */
    private final String title;
    private final String artist;
    private final String videoId;

    /**
     * Stays null when build() took the offline branch, and is reset to null in onDestroy; every
     * later use checks for null.
     */
    private WebView web;
    private FrameLayout stage;
    /**
     * Created hidden in build() and made visible only by showFallback.
     */
    private LinearLayout fallback;

    SongPlayerSection(MainActivity activity, String title, String artist, String videoId) {
        super(activity);
        this.title = title;
        this.artist = artist;
        this.videoId = videoId;
    }

    @Override
    protected View build() {
        LinearLayout body = Ui.column(act);
        body.setBackgroundColor(0xFF07070A);
        body.addView(Ui.topBar(act, "أغاني الصحاب", new Runnable() {
            public void run() { act.pop(); }
        }, null, null));

        ScrollView sc = new ScrollView(act);
        LinearLayout col = Ui.column(act);
        int pad = Ui.dp(act, 16);
        col.setPadding(pad, Ui.dp(act, 4), pad, Ui.dp(act, 26));

        // Gives the stage a 16:9 height across the padded width, multiplying before dividing to
        // keep integer precision; e.g. 1080px wide at 48px padding gives (1080-96)*9/16 = 553.
        int videoHeight = (act.getResources().getDisplayMetrics().widthPixels - pad * 2) * 9 / 16;

        stage = new FrameLayout(act);
        stage.setBackgroundColor(Color.BLACK);
        stage.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, videoHeight));

        // Checked once per build, so a connection gained or lost later does not change the stage
        // until the view is rebuilt.
        boolean online = Ui.online(act);
        if (online) {
            web = new WebView(act);
            WebSettings ws = web.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            // The page passes autoplay:1, which only starts playback without a tap when this
            // requirement is off.
            ws.setMediaPlaybackRequiresUserGesture(false);
            ws.setLoadWithOverviewMode(true);
            ws.setUseWideViewPort(true);
            web.setBackgroundColor(Color.BLACK);
            web.setWebViewClient(new WebViewClient());
            web.setWebChromeClient(new WebChromeClient() {
                // Fullscreen pulls the player out of the inline frame; give it
                // the whole stage and put it back when it closes.
                public void onShowCustomView(View view, CustomViewCallback cb) {
                    // The stage is emptied first so the fullscreen view is its only child.
                    stage.removeAllViews();
                    stage.addView(view, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                }
                public void onHideCustomView() {
                    stage.removeAllViews();
                    // The WebView is re-added only if onDestroy has not already released it.
                    if (web != null) stage.addView(web, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                }
            });
            // The name Android must match the object the embed script calls for loaded and
            // embedFailed.
            web.addJavascriptInterface(new Bridge(), "Android");
            stage.addView(web, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

            // Embed page loaded with youtube.com as its base URL.
            web.loadDataWithBaseURL("https://www.youtube.com", html(), "text/html", "utf-8", null);
        } else {
            stage.addView(offlineBox(), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
        col.addView(stage);

        TextView t = Ui.text(act, title, 19f, 0xFFF6F2E9, Theme.bold());
        t.setPadding(0, Ui.dp(act, 14), 0, 0);
        col.addView(t);

        TextView s = Ui.text(act, artist, 13f, 0xFFD4AF37, Theme.body());
        s.setPadding(0, Ui.dp(act, 3), 0, 0);
        col.addView(s);

        // Uses the same online flag as the stage, so the note always matches what the stage shows.
        TextView note = Ui.text(act,
                online ? "بتشتغل جوه التطبيق من يوتيوب. مفيش أي ملف صوت محفوظ جوه التطبيق."
                       : "محتاج نت عشان الأغنية تشتغل.",
                11f, 0xFF807A6E, Theme.body());
        note.setLineSpacing(Ui.dp(act, 3), 1.15f);
        note.setPadding(0, Ui.dp(act, 10), 0, 0);
        col.addView(note);

        fallback = new LinearLayout(act);
        fallback.setOrientation(LinearLayout.VERTICAL);
        fallback.setGravity(Gravity.CENTER);
        fallback.setVisibility(View.GONE);
        fallback.setPadding(0, Ui.dp(act, 14), 0, 0);
        TextView fb = Ui.text(act, "الفيديو ده مش بيسمح إنه يتشغّل جوه تطبيقات تانية.",
                13f, 0xFFB9B2A4, Theme.body());
        fb.setGravity(Gravity.CENTER);
        fallback.addView(fb);
        TextView open = Ui.goldButton(act, "افتحها على يوتيوب");
        open.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { openOutside(); }
        });
        LinearLayout.LayoutParams ob = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ob.gravity = Gravity.CENTER_HORIZONTAL;
        ob.topMargin = Ui.dp(act, 10);
        fallback.addView(open, ob);
        col.addView(fallback);

        // Stays visible in every state, unlike the fallback button, and opens the same watch URL.
        TextView btn = Ui.button(act, "افتحها على يوتيوب ↗", 0x22FFFFFF, 0xFFB9B2A4);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { openOutside(); }
        });
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        bp.gravity = Gravity.CENTER_HORIZONTAL;
        bp.topMargin = Ui.dp(act, 16);
        col.addView(btn, bp);

        sc.addView(col);
        // Zero height with weight 1 lets the scroll area take all space left under the top bar.
        body.addView(sc, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        return body;
    }

    private View offlineBox() {
        LinearLayout box = Ui.column(act);
        box.setGravity(Gravity.CENTER);
        TextView icon = Ui.text(act, "🎵", 30f, 0xFFD4AF37, Theme.body());
        icon.setGravity(Gravity.CENTER);
        box.addView(icon);
        TextView t = Ui.text(act, "محتاج نت عشان تسمعها", 13f, 0xFF807A6E, Theme.body());
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, Ui.dp(act, 8), 0, 0);
        box.addView(t);
        return box;
    }

    /**
     * The IFrame API script calls the global onYouTubeIframeAPIReady once it loads. The player
     * then reports readiness through Android.loaded, and errors through Android.embedFailed with
     * the player's error code, or -1 if constructing the player throws. Each bridge call is
     * wrapped in try/catch so a missing bridge cannot break the page script.
     */
    private String html() {
        return "<!DOCTYPE html><html><head>"
                + "<meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1'>"
                + "<style>html,body{margin:0;padding:0;background:#000;height:100%;overflow:hidden}"
                + "#p{position:absolute;inset:0;width:100%;height:100%}</style>"
                + "</head><body><div id='p'></div>"
                + "<script src='https://www.youtube.com/iframe_api'></script>"
                + "<script>"
                + "function onYouTubeIframeAPIReady(){"
                + "try{window.player=new YT.Player('p',{videoId:'" + videoId + "',"
                + "playerVars:{autoplay:1,playsinline:1,rel:0,modestbranding:1,fs:1},"
                + "events:{onReady:function(){try{Android.loaded();}catch(e){}},"
                + "onError:function(e){try{Android.embedFailed(e.data);}catch(x){}}}});"
                + "}catch(e){try{Android.embedFailed(-1);}catch(x){}}}"
                + "</script></body></html>";
    }

    /**
     * Any failure to launch, such as no app handling the view intent, is caught and shown as a
     * toast instead of crashing.
     */
    private void openOutside() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            act.startActivity(i);
        } catch (Throwable t) {
            Ui.toast(act, "مفيش تطبيق يفتح اللينك ده");
        }
    }

    /**
     * Both fields may be null if build() was never run, the screen was offline, or onDestroy
     * already ran.
     */
    private void showFallback() {
        if (fallback != null) fallback.setVisibility(View.VISIBLE);
        if (web != null) web.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView from the stage before it is stopped and destroyed.
        if (stage != null) stage.removeAllViews();
        if (web != null) {
            try { web.stopLoading(); web.destroy(); } catch (Throwable ignored) { }
            // Clearing the field makes onHideCustomView and showFallback skip the destroyed
            // WebView.
            web = null;
        }
    }

    /**
     * Methods marked with the JavascriptInterface annotation run on a WebView thread, not the main
     * thread, so embedFailed posts showFallback to be run there instead of touching views
     * directly.
     */
    private class Bridge {
        @JavascriptInterface
        public void loaded() { }

        @JavascriptInterface
        public void embedFailed(int code) {
            Ui.onMain(new Runnable() { public void run() { showFallback(); } });
        }
    }
}
