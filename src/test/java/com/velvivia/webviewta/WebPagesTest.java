package com.velvivia.webviewta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;

import com.velvivia.GameTest;
import com.velvivia.game.InterfaceShared;
import com.velvivia.youtube.YouTube;
import com.velvivia.youtube.YoutubeWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web page, e-mail and the YouTube player the engine opens. */
public class WebPagesTest extends GameTest
{
    private Intent nextStarted()
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent started)
    {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    private WebView webView(Activity page, int id)
    {
        return (WebView) page.findViewById(id);
    }

    @Test
    public void inAppPageLoadsTheAddressAndKeepsLinksInside()
    {
        WebViewTA web = new WebViewTA();
        web.OpenUrl("https://www.example.com/news");
        assertTrue(web.IsOpen());
        Intent started = nextStarted();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        WebView view = webView(open(WebViewActivityTA.class, started).get(), InterfaceShared.get_id_webview_layout());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("https://www.example.com/news", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/more"));
        assertEquals("https://www.example.com/more", shadowOf(view).getLastLoadedUrl());

        web.Close();
        assertFalse(web.IsOpen());
        web.OpenUrlExternal("https://www.example.com/shop");
        Intent external = nextStarted();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertNull(external.getComponent());
        assertEquals("https://www.example.com/shop", external.getDataString());
    }

    @Test
    public void inAppPageShowsInlineHtmlAndIgnoresTooShortData()
    {
        String page = "<!DOCTYPE html><p>50% #1</p>";
        new WebViewTA().OpenUrl(page);
        WebView view = webView(open(WebViewActivityTA.class, nextStarted()).get(), InterfaceShared.get_id_webview_layout());
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        assertEquals("base64", data.encoding);
        assertEquals(page, new String(Base64.decode(data.data, Base64.DEFAULT)));

        new WebViewTA().OpenUrl("ab");
        WebViewActivityTA empty = open(WebViewActivityTA.class, nextStarted()).get();
        assertNull(empty.findViewById(InterfaceShared.get_id_webview_layout()));
    }

    @Test
    public void emailOffersTheMessageWithItsAttachment()
    {
        new WebViewTA().SendEmail("help@example.com", "Replay", "See this: ", new byte[] {1, 2, 3});
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertEquals("help@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Replay", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See this: " + Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT), send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity.getApplication()).checkActivities(true);
        new WebViewTA().SendEmail("help@example.com", "Replay", "text", null);
        assertNull(nextStarted());
    }

    @Test
    public void youTubePlayerLoadsTheVideoOnItsFirstLayout()
    {
        YoutubeWebviewActivity.AddLinkButton("Shop", "https://www.example.com/shop");
        new YouTube().PlayYouTubeVideo("dQw4w9'x");
        Intent started = nextStarted();
        assertEquals("ytv://dQw4w9'x", started.getDataString());
        assertEquals(YoutubeWebviewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<YoutubeWebviewActivity> player = Robolectric.buildActivity(YoutubeWebviewActivity.class, started).create();
        WebView view = webView(player.get(), InterfaceShared.get_id_youtubewebview());
        // Robolectric's WebView keeps no frame from layout, so it is given its size here.
        view.setRight(640);
        view.setBottom(360);
        player.start().postCreate(null).resume().visible();
        ShadowWebView.LoadData loaded = shadowOf(view).getLastLoadData();
        float density = view.getResources().getDisplayMetrics().density;
        assertTrue(loaded.data.contains("videoId:'dQw4w9\\u0027x'"));
        assertTrue(loaded.data.contains("width:'" + (640 / density) + "', height:'" + (360 / density) + "'"));
        view.layout(0, 0, 640, 360);
        assertTrue(loaded == shadowOf(view).getLastLoadData());

        Button link = (Button) view.getChildAt(0);
        assertEquals("Shop", link.getText().toString());
        link.performClick();
        assertEquals("https://www.example.com/shop", shadowOf(player.get()).getNextStartedActivity().getDataString());

        player.pause();
        assertEquals("javascript:pausePlayer()", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://m.youtube.com/watch");
        assertEquals("https://m.youtube.com/watch", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "callback:closing");
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void emptyYouTubeIdSetsNothingUp()
    {
        new YouTube().PlayYouTubeVideo("");
        YoutubeWebviewActivity player = open(YoutubeWebviewActivity.class, nextStarted()).get();
        assertNull(player.findViewById(InterfaceShared.get_id_youtubewebview()));
    }
}
