/*
 * Opens a form page or a list page in a WebView, built from static fields that the caller fills in
 * before starting the activity. onCreate joins three parts: the base address chosen by
 * setDebugOption, a path picked from gubun and lang, and a query string of game_id, player_code,
 * market, ver and lang. It then loads that URL, and the close button calls onBackPressed.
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

public class CSActivity extends Activity {

    private String LOG_TAG = "Handon WebViewActivity";

    /**
     * Static so callers set them before launching the activity; they go into the query as is, with
     * no URL encoding, so values must already be URL-safe.
     */
    public static String game_id = "", player_code = "";
    public static String market = "";
    public static  String ver = "";
    public static String lang = "KR";
    /**
     * FORM in any case selects the form pages; any other value selects the list pages.
     */
    public static  String gubun = "FORM";

    private  static String PLATFORM_DEV_V1 = "http://192.168.0.3:8002/v1";
    private  static String PLATFORM_LIVE_V1 = "http://platform.example:8080/#";

    /**
     * Empty until setDebugOption runs, in which case the loaded URL is only a bare path.
     */
    private static String PLATFORM_URL = "";
    private String list_en_url = "/list?";
    private String form_en_url = "/form?";

    private String list_kr_url = "/list_kr?";
    private String form_kr_url = "/form_kr?";

    private String list_jp_url = "/list_jp?";
    private String form_jp_url = "/form_jp?";

    private String list_cn_url = "/list_cn?";
    private String form_cn_url = "/form_cn?";

    private WebSettings mWebSettings;
    private WebView mWebView;

    private String loadURL = "";


    /**
     * Static and separate from HandonPlatformApi's own switch, so it must be called before the
     * activity starts; onCreate reads PLATFORM_URL once when it builds the URL.
     */
    public static void setDebugOption(boolean debug) {
        if(debug)
            PLATFORM_URL = PLATFORM_DEV_V1;
        else
            PLATFORM_URL = PLATFORM_LIVE_V1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.handon_webview);

        mWebView = findViewById(R.id.webView);

        // 버턴 이벤트
        View.OnClickListener backListener = new View.OnClickListener() {
            public void onClick(View v) {
                HandonLog.d(LOG_TAG, "onBackPressed()");
                // onBackPressed()가 호출됨 -> Dialog 종료
                onBackPressed();
            }
        };
        Button backArrow = findViewById(R.id.close_btn);
        backArrow.setOnClickListener(backListener);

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

        // Example: game_id 7, player_code p1, market m, ver 1.0 and lang KR give
        // game_id=7&player_code=p1&market=m&ver=1.0&lang=KR.
        String url_param = "game_id=" + game_id + "&player_code=" + player_code + "&market=" + market + "&ver=" + ver + "&lang=" + lang;

         // The comparison ignores case, so "form" also picks the form pages.
         if (gubun.toUpperCase().equals("FORM")) {
            // Languages other than EN, KR, JP and CN fall back to the English path while the query
            // keeps the original value; lang "de" loads the /form? path with lang=de.
            switch(lang.toUpperCase()) {
                case "EN":
                    loadURL = PLATFORM_URL + form_en_url + url_param;
                    break;
                case "KR":
                    loadURL = PLATFORM_URL + form_kr_url + url_param;
                    break;
                case "JP":
                    loadURL = PLATFORM_URL + form_jp_url + url_param;
                    break;
                case "CN":
                    loadURL = PLATFORM_URL + form_cn_url + url_param;
                    break;
                default:
                    loadURL = PLATFORM_URL + form_en_url + url_param;
                    break;
            }
        } else {
            // Same language mapping as the form branch, with the list paths and the same English
            // fallback.
            switch(lang.toUpperCase()) {
                case "EN":
                    loadURL = PLATFORM_URL + list_en_url + url_param;
                    break;
                case "KR":
                    loadURL = PLATFORM_URL + list_kr_url + url_param;
                    break;
                case "JP":
                    loadURL = PLATFORM_URL + list_jp_url + url_param;
                    break;
                case "CN":
                    loadURL = PLATFORM_URL + list_cn_url + url_param;
                    break;
                default:
                    loadURL = PLATFORM_URL + list_en_url + url_param;
                    break;
            }

        }
        // Because of the WebViewClient set above, the page and its links load inside this WebView.
        mWebView.loadUrl(loadURL);
    }
}
