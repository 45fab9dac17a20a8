/*
 * Shows one web page in a full-screen WebView, chosen by two static selector fields: the document
 * kind and the language. A caller sets gubun and lang before starting the activity, and onCreate
 * reads them once. It then configures the WebView, picks one of twelve address fields and loads
 * that page. A close button leaves the screen through the default back behaviour.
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

public class WebViewActivity extends Activity{

    /**
     * Read only in onCreate. "TERMS" or "POLICY" in any letter case picks those pages, and any
     * other value falls through to the FAQ branch. Being static, the value stays set for later
     * launches until it is changed, and it must not be null because toUpperCase is called on it.
     */
    public static String gubun = "TERMS";
    /**
     * Matched without regard to case against KR, EN, CN and JP, so "jp" picks the JP page. Any
     * other code, such as "de", picks the EN page of the chosen kind. It must not be null.
     */
    public static String lang = "KR";

    private String LOG_TAG = "Sample WebViewActivity";

    private WebView mWebView;
    private WebSettings mWebSettings;

    private String term_kr_url = "http://www.samplestudio.example/html/Terms_of_service_kr.html";
    private String term_en_url = "http://www.samplestudio.example/html/Terms_of_service_en.html";
    private String term_cn_url = "http://www.samplestudio.example/html/Terms_of_service_cn.html";
    private String term_jp_url = "http://www.samplestudio.example/html/Terms_of_service_jp.html";

    private String policy_kr_url = "http://www.samplestudio.example/html/privacy_policy_kr.html";
    private String policy_en_url = "http://www.samplestudio.example/html/privacy_policy_en.html";
    private String policy_cn_url = "http://www.samplestudio.example/html/privacy_policy_cn.html";
    private String policy_jp_url = "http://www.samplestudio.example/html/privacy_policy_jp.html";

    private String faq_en_url = "http://www.samplestudio.example/html/SAMPLEBASEBALLPLAYFAQ_EN.HTML";
    private String faq_kr_url = "http://www.samplestudio.example/html/SAMPLEBASEBALLPLAYFAQ_KR.HTML";
    private String faq_jp_url = "http://www.samplestudio.example/html/SAMPLEBASEBALLPLAYFAQ_JP.HTML";
    private String faq_cn_url = "http://www.samplestudio.example/html/SAMPLEBASEBALLPLAYFAQ_CN.HTML";

    /**
     * Every branch below assigns this, including each default case, so the empty initial value is
     * never passed to loadUrl.
     */
    private String loadURL = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handon_webview);

        mWebView = findViewById(R.id.webView);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HandonLog.d(LOG_TAG, "onBackPressed()");
                // The qualified super call runs Activity's own back handling, which finishes this
                // activity and returns to the previous screen.
                WebViewActivity.super.onBackPressed();

            }
        };

        Button closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(closeListener);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // With the wide viewport off and SINGLE_COLUMN layout, the page is laid out to the screen
        // width rather than a desktop-sized canvas.
        mWebSettings.setUseWideViewPort(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // No caching, so each open fetches the current page from the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportZoom(true);
        // The document kind is tested first and the language second; each of the three inner
        // switches has the same four cases plus an EN fallback.
        if (gubun.toUpperCase().equals("TERMS")) {
            switch (lang.toUpperCase()) {
                case "KR" :
                    loadURL = term_kr_url;
                    break;
                case "EN" :
                    loadURL = term_en_url;
                    break;
                case "CN" :
                    loadURL = term_cn_url;
                    break;
                case "JP" :
                    loadURL = term_jp_url;
                    break;
                default :
                    loadURL = term_en_url;
                    break;
            }
        } else if (gubun.toUpperCase().equals("POLICY")) {
            switch (lang.toUpperCase()) {
                case "KR" :
                    loadURL = policy_kr_url;
                    break;
                case "EN" :
                    loadURL = policy_en_url;
                    break;
                case "CN" :
                    loadURL = policy_cn_url;
                    break;
                case "JP" :
                    loadURL = policy_jp_url;
                    break;
                default :
                    loadURL = policy_en_url;
                    break;
            }
        } else {
            switch (lang.toUpperCase()) {
                case "KR":
                    loadURL = faq_kr_url;
                    break;
                case "EN":
                    loadURL = faq_en_url;
                    break;
                case "CN":
                    loadURL = faq_cn_url;
                    break;
                case "JP":
                    loadURL = faq_jp_url;
                    break;
                default:
                    loadURL = faq_en_url;
                    break;
            }
        }
        HandonLog.d(LOG_TAG, "웹뷰를 호출합니다.!!");
        HandonLog.d(LOG_TAG, loadURL);
        // loadUrl returns at once, and the page finishes loading later inside the WebView.
        mWebView.loadUrl(loadURL);
    }

}
