/*
 * Shows a fixed server-maintenance page in a WebView. The start time, end time and message come
 * from the static message JSON, which must be set before the activity starts. Both buttons only
 * call onBackPressed. The two dates are cut to 19 characters, and all three values are
 * HTML-escaped before being joined into the page.
 */
package com.dortalin.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dortalin.HandonLog;
import com.dortalin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupViewActivity extends Activity {

    private String LOG_TAG = "Handon PopupViewActivity";

    private WebSettings mWebSettings;
    private WebView mWebView;

    /**
     * Expected to be a JSON object with message, start_date and end_date strings.
     */
    public static String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.handon_popup);
        String content = "";
        String s_date = "";
        String e_date = "";

        mWebView = findViewById(R.id.popup);

        // 버턴 이벤트
        View.OnClickListener backListener = new View.OnClickListener() {
            public void onClick(View v) {
                HandonLog.d(LOG_TAG, "onBackPressed()");
                // onBackPressed()가 호출됨 -> Dialog 종료
                onBackPressed();
            }
        };

        View.OnClickListener noshowListener = new View.OnClickListener() {
            public void onClick(View v) {
                HandonLog.d(LOG_TAG, "onBackPressed()");
                // onBackPressed()가 호출됨 -> Dialog 종료
                onBackPressed();
            }
        };

        Button backArrow = findViewById(R.id.close_btn);
        backArrow.setOnClickListener(backListener);

        Button noshow_btn = findViewById(R.id.noshow_btn);
        noshow_btn.setOnClickListener(noshowListener);

        mWebView.setWebViewClient(new WebViewClient());     // 클릭시 새창 안뜨게

        mWebSettings = mWebView.getSettings();              // 웹뷰 세팅

        mWebSettings.setJavaScriptEnabled(true);            // 웹페이지 자바스클비트 허용 여부
        mWebSettings.setLoadWithOverviewMode(true);         // 메타태그 허용 여부
        mWebSettings.setUseWideViewPort(false);              // 화면 사이즈 맞추기 허용 여부
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 웹뷰 레이아웃 설정
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 캐시 사용 안 함
        mWebSettings.setDomStorageEnabled(true);            // 로컬 저장소 허용 여부

        // 줌 허용
        mWebSettings.setSupportZoom(true);

        try {
            JSONObject jsonObject = new JSONObject(message);
            content = jsonObject.getString("message");
            s_date = jsonObject.getString("start_date");
            // A value shaped YYYY-MM-DDThh:mm:ss.sss becomes YYYY-MM-DD hh:mm:ss; dates must be at
            // least 19 characters long, since a shorter one makes substring throw
            // StringIndexOutOfBoundsException, which is not a JSONException.
            s_date = s_date.replace('T', ' ');
            s_date = s_date.substring(0, 19);

            e_date = jsonObject.getString("end_date");
            e_date = e_date.replace('T', ' ');
            e_date = e_date.substring(0, 19);

            HandonLog.d(LOG_TAG,"s_date:" + s_date + ",e_date:" + e_date);
        }
        catch(JSONException e) {
            // Values read before the failure keep their contents and the rest stay empty; a
            // missing end_date leaves only the end time blank.
            HandonLog.e(LOG_TAG, "popup message: " + e);
        }

        // Every inserted value goes through escapeHtml, so server text is shown as text rather
        // than read as markup.
        String page = "<html><head><title>Server Maintenance</title></head><body><br><h1>SERVER MAINTENANCE</h1>The Server is currently undergoing maintenance.<br>Please try again after maintenance completed.<br><br><h3> Server maintenance time</h3>start : " + escapeHtml(s_date) +"(UTC)<br>end : " + escapeHtml(e_date) + "(UTC)<br>content : " + escapeHtml(content) + "</body></html>";

        // With a null base URL the page loads with an about:blank origin.
        mWebView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }

    /**
     * Replaces & first so the entities added afterwards are not escaped again: "<b>" becomes
     * "&lt;b&gt;". Single quotes are left as they are, and null yields an empty string.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
