/*
 * Checks that the SDK's screen calls start the right activity with the right page, and that each
 * screen's button closes it. The open helper asserts which activity was started and builds it from
 * that intent; url reads the page last loaded into a WebView.
 */
package com.dortalin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dortalin.R;
import com.dortalin.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends SdkTestBase {
    private Activity open(Class<? extends Activity> screen) {
        // getNextStartedActivity takes the intent off the queue, so each SDK call must have
        // started exactly one screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String url(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void webPageShowsTheDocumentInTheLanguageAndCloses() {
        String base = "http://www.samplestudio.example/html/";
        // Language and page type match regardless of case, and an unknown language such as de
        // falls back to the English file; the file name keeps its own case.
        String[][] pages = {{"jp", "terms", "Terms_of_service_jp.html"}, {"CN", "POLICY", "privacy_policy_cn.html"},
                {"KR", "FAQ", "SAMPLEBASEBALLPLAYFAQ_KR.HTML"}, {"de", "TERMS", "Terms_of_service_en.html"}};
        for (String[] page : pages) {
            sdk.loadWebPage(page[0], page[1]);
            Activity screen = open(WebViewActivity.class);
            assertEquals(base + page[2], url(screen, R.id.webView));
            screen.findViewById(R.id.close_btn).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void csPageOpensTheFormOrTheList() {
        String params = "game_id=7&player_code=p1&market=GOOGLE&ver=1.0&lang=";
        // The language ends the query, and market google becomes GOOGLE; with kr, form opens the
        // form_kr page.
        sdk.loadCSPage("kr", "form", "7", "p1", "google", "1.0");
        assertEquals("http://192.168.0.3:8002/v1/form_kr?" + params + "kr", url(open(CSActivity.class), R.id.webView));
        // LIST opens the list page, with the unknown language xx passed on as given.
        sdk.loadCSPage("xx", "LIST", "7", "p1", "google", "1.0");
        assertEquals("http://192.168.0.3:8002/v1/list?" + params + "xx", url(open(CSActivity.class), R.id.webView));
    }

    @Test
    public void popupShowsTheMaintenanceNotice() {
        sdk.loadPopup("7");
        Activity popup = open(PopupViewActivity.class);
        // The popup loads HTML as data rather than a URL, so the notice is checked in that text.
        String page = shadowOf((WebView) popup.findViewById(R.id.popup)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("start : 2026-12-20 02:00:00(UTC)"));
        assertTrue(page, page.contains("content : Server upgrade"));
        popup.findViewById(R.id.noshow_btn).performClick();
        assertTrue(popup.isFinishing());
    }
}
