/*
 * Shows one article in a WebView by reading the article id from the launching Intent, building the
 * detail address from it and loading that page while a modal progress dialog is shown. onCreate
 * shows the dialog before initView and initData run, so the WebViewClient set in initData can
 * dismiss it when the page finishes. onDestroy dismisses it again in case the user leaves before
 * loading ends. The toolbar's up arrow finishes the activity.
 */
package com.renratra.pnlshare;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog dialog;
    private WebView webViewRewardContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Created before any load starts so that onPageFinished and onDestroy always have a dialog
        // to dismiss.
        dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");

        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 设置返回按钮
        getSupportActionBar().setTitle("详细信息");

        webViewRewardContent = findViewById(R.id.webViewRewardContent);
        webViewRewardContent.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webViewRewardContent.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置字符编码
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存，缓存不可用时从网络加载
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 排版适应屏幕
        // File URLs may not read other files or other origins, while JavaScript stays enabled for
        // the page.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * 初始化加载数据
     */
    private void initData() {
        // Set by ArticleAdapter when a row is tapped; a missing extra gives null, which string
        // concatenation turns into the text null in the address.
        String id = getIntent().getStringExtra("ID");
        final String urlPath = "http://wx.portal.example/article/detail?id=" + id + "&uid=21";

        webViewRewardContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link in this same WebView instead of handing it to an
                // outside browser.
                view.loadUrl(url);
                return true; // 返回false，调用系统或第三方浏览器；返回true，WebView处理url
            }

            // 页面加载结束后调用
            @Override
            public void onPageFinished(WebView view, String url) {
                // 关闭进度条
                dialog.dismiss();
            }
        });

        webViewRewardContent.loadUrl(urlPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = true;
        // The up arrow enabled in initView closes this screen; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            isReturn = super.onOptionsItemSelected(item);
        }

        return isReturn;
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss(); // 页面未加载完就离开时也关闭进度条
        super.onDestroy();
    }

}
