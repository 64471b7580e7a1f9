/*
 * Hosts a web storefront in an AgentWeb view and connects the page to native features: QR
 * scanning, location, sharing, WeChat login, WeChat and Alipay payment, and an update check. The
 * page reaches native code in two ways. The WebViewClient intercepts URLs it recognises, and the
 * JsBridge object, exposed as "android", takes direct script calls. Results go back to the page by
 * calling its functions, such as sendScanOver, sendCoordinate and sendAppVersion. Work that
 * finishes off the main thread is posted to messageHandler, so dialogs and toasts run on the UI
 * thread. Permission requests use code 10000 for location and 10001 for scanning, and
 * PermissionHelper routes the answers back to onPermissionsResult or onPermissionsDenied.
 */
package com.quavera.wsp.shopsn;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quavera.wsp.shopsn.access.LocationHelper;
import com.quavera.wsp.shopsn.access.PermissionHelper;
import com.quavera.wsp.shopsn.config.ApiUrls;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PermissionHelper.PermissionCallback so that the results forwarded from
 * onRequestPermissionsResult come back to onPermissionsResult or onPermissionsDenied on this
 * activity.
 */
public class MainActivity extends BaseActivity implements PermissionHelper.PermissionCallback {
    private LinearLayout webContainer;
    private AgentWeb agentWeb;
    /**
     * Time in milliseconds of the last key press that showed the exit toast. It starts at zero, so
     * the first unconsumed press always shows the toast rather than exiting.
     */
    private long lastBackPressTime;
    private BroadcastReceiver urlReceiver;
    private ImageView backImage;
    /**
     * Set only when a page reaches 100% progress, so it holds the last fully loaded page rather
     * than one still loading.
     */
    private String currentUrl;
    private EditText testInput;
    /**
     * Updated by both location callbacks in startLocation. Only the last-known fix is also pushed
     * to the page.
     */
    private double latitude;
    private double longitude;

    /**
     * Built on the first showPopWindow call and reused afterwards, so its listeners are attached
     * only once.
     */
    private PopupWindow sharePopWindow;

    private MyWebLayout refreshHelper = null;

    /**
     * Created in onCreate. loginWithWeChat creates and registers a fresh instance if this is still
     * null when a login starts.
     */
    private IWXAPI wxApi;

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * UI thread. what 4096 carries the raw Alipay result string in obj. what 0x1001 carries update
     * details in its data Bundle.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4096:
                    // 支付宝
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.e("支付宝支付结果payResult:", payResult.toString());
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，
                     * 仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    payResult.getResult();// 同步返回需要验证的信息

                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // 支付宝支付成功
                        return;
                    } else if (resultStatus.equals("4000")) {
                        // 支付宝支付失败
                        showToast("支付失败");
                    } else if (resultStatus.equals("6001")) {
                        // 用户取消支付
                        Log.e("支付宝支付取消", "用户已经取消支付");
                        showToast("用户支付取消");
                    } else {
                        // 其他支付结果都按失败结果处理
                        Log.e("支付宝支付失败", "未知原因");
                        showToast("支付失败");
                    }

                    break;
                case 0x1001:
                    // 检查新版本
                    if (!isFinishing()) {
                        Bundle bundle = msg.getData();
                        String downLoadUrl = bundle.getString("downloadUrl");
                        // Only a value of exactly 1 makes the update forced. For example, 0, 2 or
                        // a missing key (default 0) all give an optional update.
                        int checkUpgradeType = bundle.getInt("isFocure", 0);
                        boolean isFocure = false;
                        if (checkUpgradeType == 1) {
                            isFocure = true;
                        }
                        // The default text is used when checkForUpdate left out "descript" because
                        // the server content was empty.
                        String content = bundle.getString("descript", "有新版本,请升级！");
                        DownloadApk.showUpdateDialog(MainActivity.this, content, isFocure, downLoadUrl);
                    }
                    break;
                default:
                    // Any other what value, such as the 1 posted by the share popup icons, goes to
                    // the base Handler.
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        configureWindow();
        // Created before the page starts loading, so a WeChat login URL intercepted early already
        // finds wxApi non-null.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");

        initViews();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerUrlReceiver();
        // The update check runs once per activity creation, in parallel with the first page load.
        checkForUpdate();
        Log.e("Manssss", JPushInterface.getRegistrationID(this));
    }

    private void initViews() {
        webContainer = findViewById(R.id.ll_view);
        backImage = findViewById(R.id.iv_main_back);
        testInput = findViewById(R.id.tv_test);
        // Shows the base URL that the WebView is about to load.
        testInput.setText(ApiUrls.baseUrl);
        refreshHelper = new MyWebLayout(MainActivity.this);

        // refreshHelper supplies both the layout wrapped around the WebView and this
        // SmartRefreshLayout. The final local is captured by the chrome client and the refresh
        // listener below.
        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) refreshHelper.getLayout();
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, -1,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebLayout(refreshHelper)
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        Log.e("MainActivity", "onProgressChanged: " + newProgress);
                        // Progress 100 means the load has finished. It ends any pull-to-refresh
                        // spinner started by reload and hides the back image.
                        if (newProgress == 100) {
                            currentUrl = view.getUrl();
                            refreshLayout.finishRefresh();
                            backImage.setVisibility(View.GONE);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                })
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Older string overload: it only logs and defers to the default behaviour.
                        // All the interception rules live in the WebResourceRequest overload,
                        // which WebView calls from API 24 on.
                        Log.e("MainActivity", "url: " + url);
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Cancelling on any certificate error aborts that load instead of
                        // proceeding.
                        handler.cancel();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        Log.e("MainActivity", "url: " + url);
                        Log.e("MainActivity", "request url : " + request.getUrl().getPath());
                        // 登陆
                        if (url.contains("ctl=Login&met=check&typ=e")
                                && url.contains("&ks=")
                                && url.contains("&us=")) {
                            saveLoginInfo(url);
                        }

                        // 处理微信登录
                        if (url.contains("open.weixin.qq.com")) {
                            Log.e("微信登录", "++++++++++++++");
                            loginWithWeChat();
                            return true;
                        }
                        // 扫一扫
                        if (url.contains("qrcode_open")) {
                            startScan();
                            return true;
                        }
                        // 分享
                        if (url.contains("share_toall.html")) {
                            shareWebPage(url);
                            return true;
                        }
                        // 微信支付
                        if (url.contains("ctl=Pay&met=wx_native")) {
                            // A payment triggered by URL passes the whole URL as the order value
                            // and an empty token. acquireOrderInfo instead passes an id and a
                            // token supplied by the page.
                            requestWeChatOrder(url, "");
                            return true;
                        }
                        // 支付宝支付
                        if (url.contains("ctl=Pay&met=alipay")) {
                            payWithAlipay(url, "");
                            return true;
                        }
                        // Every URL that matches none of the rules is loaded by the WebView
                        // itself.
                        return false;
                    }
                })
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .interceptUnkownUrl()
                // 显示打开其他应用页面的模式
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .createAgentWeb()
                .ready()
                .go(ApiUrls.baseUrl);

        // Applied after go() has already started the first load.
        agentWeb.getAgentWebSettings().getWebSettings().setDomStorageEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, an https page will never load http subresources.
            agentWeb.getAgentWebSettings().getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        refreshHelper.getWebView();

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The reload eventually reports progress 100, and onProgressChanged then ends the
                // spinner.
                agentWeb.getUrlLoader().reload();
            }

        });


        // The page calls these methods as window.android.*, so the name must match the page
        // script.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge(agentWeb, this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity returns, the launcher badge, the stored push counter and the
        // shown notifications are all cleared together.
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(this); //数字清零
        SharedPrefs.put(this, "push", 0);
        JPushInterface.clearAllNotifications(this);
        agentWeb.getWebLifeCycle().onResume();
        // Retries location once after the user comes back from the settings screen that
        // startLocation opened. locationAttempts is never reset, so this happens at most once per
        // activity instance. For example, on the first return attempts goes from 0 to 1 and
        // location is retried; on later returns pending may be true again but no retry happens.
        if (locationPending && locationAttempts == 0) {
            locationAttempts++;
            locationPending = false;
            requestLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing, resuming and destroying are forwarded so the WebView follows the activity
        // lifecycle.
        agentWeb.getWebLifeCycle().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agentWeb.getWebLifeCycle().onDestroy();
        unregisterUrlReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; for example, back moves through the web history. Only keys
        // it does not consume reach the exit logic.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        // Any unconsumed key counts, not only back. A first press at t=0 shows the toast. A press
        // at t=1500 gives a difference of 1500 ≤ 2000 and exits. A press at t=2500 instead shows
        // the toast again and resets the timestamp.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Ends the whole process, not just this activity.
            System.exit(0);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used in openScanner. The scanned text comes back in the "url"
        // extra.
        if (requestCode == 1000 && data != null) {
            if (resultCode == RESULT_OK) {
                String msg = data.getStringExtra("url");
                Log.e("MainActivity", "onActivityResult: " + msg);
                if (agentWeb != null) {
                    // JSONObject.quote turns the scan result into a quoted, escaped string
                    // literal, so quotes or backslashes in the scanned text cannot break the
                    // script.
                    agentWeb.getJsAccessEntrace().callJs("javascript:sendScanOver(" + JSONObject.quote(msg) + ")");
                }
            }
        }
    }


    private void configureWindow() {
        try {
            // Build.VERSION.SDK is a string. A parse failure, or any failure in setSoftInputMode,
            // lands in the empty catch and leaves the window settings as they are.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams
                                .FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            // The keyboard starts hidden, and the window resizes when the keyboard opens so
            // focused page inputs stay visible.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            ;
        }
    }


    /**
     * 保存登录信息
     *
     * @param url
     */
    private void saveLoginInfo(String url) {
        // The caller's contains checks guarantee at least three &-separated segments, so both
        // indexes are valid. The last two segments are taken as the user and key fields, each with
        // a three-character prefix. For example, "...&us=tom&ks=k9" stores "tom" under "u" and
        // "k9" under "k".
        String[] strs = url.split("&");
        String userStr = strs[strs.length - 2];
        String pwdStr = strs[strs.length - 1];

        String username = userStr.substring(3);
        String pwd = pwdStr.substring(3);

        UserInfoPrefs.putString(this, "u", username);
        UserInfoPrefs.putString(this, "k", pwd);
    }

    /**
     * 微信登录
     */
    public void loginWithWeChat() {
        // Runs only when the instance from onCreate is missing. It then builds a new one from the
        // application context and registers it before use.
        if (wxApi == null) {
            Log.e("wx_Login", "微信登录 msgApi == null");
            wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WECHAT_APP_ID_PLACEHOLDER", true);
            wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        }
        Log.e("wx_Login", "微信登录 msgApi  not  null");
        // Without the WeChat app installed, the user gets a toast and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            Log.e("wx_Login", "微信没有安装");
            //提醒用户没有安装微信
            Toast.makeText(this, "尊敬的用户你好，您手机上未检测到微信，请去安卓应用市场下载安装微信！", Toast.LENGTH_SHORT).show();
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        // The scope asks for the user's profile. The state is a fixed string, and nothing in this
        // class checks it.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        Log.e("wx_Login", "微信登录 发送请求");
        wxApi.sendReq(req);
    }

    /**
     * 请求微信pay
     *
     * @param orderId
     */
    private void requestWeChatOrder(String orderId, String token) {

        // Shares the payment endpoint with payWithAlipay; the "code" value selects the channel.
        // The token goes in an authorization header and is empty when the payment came from an
        // intercepted URL.
        Map<String, String> params = new HashMap<>();
        params.put("order", orderId);
        params.put("code", "wxpay.app");

        Map<String, String> headers = new HashMap<>();
        headers.put("X-ECAPI-Authorization", token);

        HttpRequest request = new HttpRequest(this, ApiUrls.paymentUrl, params, headers);

        request.setCallback(new HttpRequest.Callback() {


            @Override
            public void onResult(boolean ok, String result) {
                // A failed request (ok false) is dropped without any message.
                if (ok) {
                    sendWeChatPayRequest(result);
                }
            }
        });
        request.send();



    }

    private void sendWeChatPayRequest(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The status is read from inside "order", and only the string "200" goes on to build a
            // PayReq.
            JSONObject orderObject = jsonObject.getJSONObject("order");
            String code = orderObject.getString("status");
            if (code.equals("200")/*返回成功*/) {
                JSONObject weChatInfo = orderObject.getJSONObject("wxpay");

                PayReq req = new PayReq();
                req.appId = weChatInfo.getString("appid");
                req.partnerId = weChatInfo.getString("mch_id");
                req.prepayId = weChatInfo.getString("prepay_id");
                req.packageValue = weChatInfo.getString("packages");
                req.nonceStr = weChatInfo.getString("nonce_str");
                // The timestamp is made locally in seconds; for example, 1234567890123 ms gives
                // "1234567890". Every other field, including the signature, comes from the server
                // response.
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                req.sign = weChatInfo.getString("sign");
                wxApi.sendReq(req);
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享网页
     *
     * @param url
     */
    private void shareWebPage(String url) {
        // Expects the URL to end with three &-separated segments: description, image and link. A
        // missing one throws here.
        String[] datas = url.split("&");
        String shareContent = datas[datas.length - 3];
        String imgUrl = datas[datas.length - 2];
        String shareUrl = datas[datas.length - 1];

        // Only the description is URL-decoded, after dropping its first six characters. The image
        // and link lose four characters each and are used as they are. For example, a
        // six-character prefix followed by Hi%20all gives "Hi all".
        shareContent = URLDecoder.decode(shareContent.substring(6));
        imgUrl = imgUrl.substring(4);
        shareUrl = shareUrl.substring(4);

        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle(getString(R.string.app_name));
        umWeb.setDescription(shareContent);
        umWeb.setThumb(new UMImage(this, imgUrl));

        // Opens the UMeng share panel for the listed channels. Success, failure and cancel are
        // reported to shareListener.
        new ShareAction(this).withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA)
                .setCallback(shareListener).open();

    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // If any scan permission is missing, all of them are requested under 10001. A grant then
        // reaches openScanner through onPermissionsResult.
        if (!PermissionHelper.hasPermissions(this, scanPermissions)) {
            PermissionHelper.requestPermissions(this, 10001, scanPermissions);
        } else {
            openScanner();
        }
    }

    private void openScanner() {
        Intent intent = new Intent();
        intent.setClass(this, ScanQRCodeActivity.class);
        // The result comes back in onActivityResult under request code 1000.
        startActivityForResult(intent, 1000);
    }

    /**
     * 阿里支付
     *
     * @param orderId
     */
    private void payWithAlipay(String orderId, String token) {

        Map<String, String> params = new HashMap<>();
        params.put("order", orderId);
        // Same endpoint and headers as requestWeChatOrder; only the "code" value differs.
        params.put("code", "alipay.app");

        Map<String, String> headers = new HashMap<>();
        headers.put("X-ECAPI-Authorization", token);

        HttpRequest request = new HttpRequest(this, ApiUrls.paymentUrl, params, headers);

        Log.e("支付宝 requestTools URL", ApiUrls.paymentUrl + "      orderId:" + orderId);

        request.setCallback(new HttpRequest.Callback() {

            @Override
            public void onResult(boolean ok, final String result) {
                // The response is logged before ok is checked, so failed requests are logged too.
                Log.e("支付宝 requestTools 服务器返回:", result);
                if (ok) {
                    try {
                        JSONObject jsonOrder = new JSONObject(result);
                        JSONObject jsonObject = jsonOrder
                                .getJSONObject("order");
                        String code = jsonObject.getString("status");
                        if ("200".equals(code)) {
                            // The Alipay payload is read from the top level of the response, next
                            // to "order". The WeChat payload, by contrast, sits inside "order".
                            JSONObject alipayJson = jsonOrder
                                    .getJSONObject("alipay");
                            final String orderInfo = alipayJson
                                    .getString("order_string");

                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(MainActivity.this);
                                    // 调用支付接口，获取支付结果
                                    Log.e("调用支付接口，获取支付结果:", orderInfo);
                                    // PayTask.pay blocks until the user finishes the Alipay flow,
                                    // so it runs on its own thread. The result is posted to
                                    // messageHandler as what 4096 to be shown on the UI thread.
                                    String responseResult = alipay.pay(orderInfo, true);
                                    Message message = new Message();
                                    message.what = 4096;
                                    message.obj = responseResult;
                                    messageHandler.sendMessage(message);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            // A new thread is started for every payment request.
                            payThread.start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("异常：" + e.getMessage());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Toast的提示对话框
     *
     * @param message
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void registerUrlReceiver() {
        // The receiver is built once and reused if this method is called again.
        if (urlReceiver == null) {
            urlReceiver = new BroadcastReceiver() {


                @Override
                public void onReceive(Context context, Intent intent) {
                    // A "load_url" broadcast with a "url" extra loads that address into the
                    // WebView. It is ignored if the extra or the web view is missing.
                    String urlLoad = intent.getStringExtra("url");
                    if (urlLoad != null && agentWeb != null) {
                        agentWeb.getWebCreator().getWebView().loadUrl(urlLoad);
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("load_url");
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older
        // versions register without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(urlReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(urlReceiver, intentFilter);
        }
    }

    public void unregisterUrlReceiver() {
        // Paired with registerUrlReceiver in onDestroy. The field keeps its receiver after it is
        // unregistered.
        if (urlReceiver != null) {
            unregisterReceiver(urlReceiver);
        }
    }

    /**
     * 显示PopWindow
     */
    public void showPopWindow(View view) {
        // The first call inflates, configures and shows the popup, then attaches the listeners.
        // Later calls only show it again if it is hidden.
        if (sharePopWindow == null) {

            View views = LayoutInflater.from(MainActivity.this).inflate(R.layout.share_pop, null);
            TextView btnCancel = views.findViewById(R.id.btnCancel);
            ImageView ivQQ = views.findViewById(R.id.ivQQ);
            ImageView ivFriends = views.findViewById(R.id.ivFriends);
            ImageView ivWechat = views.findViewById(R.id.ivWechat);
            TextView tvTitle = views.findViewById(R.id.tvTitle);

            // The popup fills the whole screen, so tapping the title area stands in for tapping
            // outside to dismiss it.
            sharePopWindow = new PopupWindow(views, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//高度和宽度根据自己需求
            sharePopWindow.setTouchable(true);
            sharePopWindow.setOutsideTouchable(true);
            // Being focusable lets the popup take key events, so back dismisses it.
            sharePopWindow.setFocusable(true);

            sharePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);


            // 点击其他地方消失
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePopWindow.dismiss();
                }
            });

            //取消按钮
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePopWindow.dismiss();
                }


            });
            ivWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share icon only posts what 1 after two seconds. That value reaches the
                    // default branch of messageHandler.
                    messageHandler.sendEmptyMessageDelayed(1, 2000);
                }


            });
            ivFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageHandler.sendEmptyMessageDelayed(1, 2000);
                }


            });
            ivQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageHandler.sendEmptyMessageDelayed(1, 2000);
                }


            });


        } else {
            if (!sharePopWindow.isShowing()) {
                sharePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }

    }

    /**
     * The WebView calls these methods on its JavaBridge thread, not the UI thread. Its own
     * agentWeb field, set from the constructor, shadows the activity's field.
     */
    class JsBridge {
        private AgentWeb agentWeb;
        private Activity activity;

        public JsBridge(AgentWeb agentWeb, Activity activity) {
            this.agentWeb = agentWeb;
            this.activity = activity;
        }


        /**
         * 获取坐标
         */
        @JavascriptInterface
        public void acquireCoordinate() {
            // Returns at once. The coordinates reach the page later through sendCoordinate, after
            // any permission prompt or trip to settings.
            requestLocation();
            Log.e("MainActivity", "acquireCoordinate: 启动定位");
        }

        /**
         * 订单信息
         *
         * @param method
         * @param orderId
         * @param token
         */
        @JavascriptInterface
        public void acquireOrderInfo(int method, String orderId, String token) {
            // 1 selects Alipay and 2 selects WeChat Pay, both with the page's order id and token.
            // Any other value does nothing.
            if (method == 1) {
                payWithAlipay(orderId, token);
            } else if (method == 2) {
                requestWeChatOrder(orderId, token);
            }
        }

        /**
         * 打开扫码界面
         */
        @JavascriptInterface
        public void scanOver() {
            startScan();
        }

        /**
         * 获取版本号
         */
        @JavascriptInterface
        public void acquireAppVersion() {
            Log.e("MainActivity", "acquireAppVersion: ");
            if (agentWeb != null) {
                // The version name is wrapped in double quotes to form the JS string argument.
                agentWeb.getJsAccessEntrace().callJs("javascript:sendAppVersion(\"" + VersionUtils.getVersionName(MainActivity.this) + "\")");
            }
        }

        /**
         * 清除缓存
         */
        @JavascriptInterface
        public void clearCache() {
            if (agentWeb != null) {
                // The disk cache is cleared only while agentWeb exists, but the log line runs
                // either way.
                AgentWebConfig.clearDiskCache(MainActivity.this);
            }
            Log.e("MainActivity", "clearCache");
        }

        /**
         * 分享
         *
         * @param channel     渠道（0微信好友 1微信朋友圈 2qq好友 3qq空间）
         * @param shareTitle  title
         * @param shareText   内容
         * @param thumbImgURL 缩略图地址
         * @param shareURL    分享链接
         */
        @JavascriptInterface
        public void shareContent(String channel, String shareTitle, String shareText, String thumbImgURL, String shareURL) {
            // Comparing with the literal first means a null channel does nothing instead of
            // throwing. Values outside "0" to "3" are ignored.
            if ("0".equals(channel)) {
                shareToWeChat(shareTitle, shareText, thumbImgURL, shareURL);
            } else if ("1".equals(channel)) {
                shareToWeChatMoments(shareTitle, shareText, thumbImgURL, shareURL);
            } else if ("2".equals(channel)) {
                shareToQQ(shareTitle, shareText, thumbImgURL, shareURL);
            } else if ("3".equals(channel)) {
                shareToQZone(shareTitle, shareText, thumbImgURL, shareURL);
            }
        }

        /**
         * jpush
         */
        @JavascriptInterface
        public void acquireJpushRegistrationID() {
            if (agentWeb != null) {
                // Passes the current JPush registration ID to the page as a quoted string.
                agentWeb.getJsAccessEntrace().callJs("javascript:sendJpushRegistrationID(\"" + JPushInterface.getRegistrationID(activity) + "\")");
            }
        }

    }

    /**
     * WeChat and Moments use setUrl with SHARE_WEBPAGE, so the share is a link card with title,
     * text and thumbnail. No share callback is set, so the result is not reported back.
     */
    private void shareToWeChat(String shareTitle, String shareText, String thumbImgURL, String shareURL) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setUrl(shareURL);
        sp.setText(shareText);
        sp.setImageUrl(thumbImgURL);
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Log.e("MainActivity", "-getImageUrl--" + sp.getImageUrl());
        Log.e("MainActivity", "-getTitle--" + sp.getTitle());
        Log.e("MainActivity", "-getText--" + sp.getText());

        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.share(sp);

    }

    private void shareToWeChatMoments(String shareTitle, String shareText, String thumbImgURL, String shareURL) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setUrl(shareURL);
        sp.setText(shareText);
        sp.setImageUrl(thumbImgURL);
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Log.e("MainActivity", "-getImageUrl--" + sp.getImageUrl());
        Log.e("MainActivity", "-getTitle--" + sp.getTitle());
        Log.e("MainActivity", "-getText--" + sp.getText());


        Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
        wx.share(sp);

    }

    /**
     * QQ and QZone carry the link through setTitleUrl and set no share type, unlike the WeChat
     * methods.
     */
    private void shareToQQ(String shareTitle, String shareText, String thumbImgURL, String shareURL) {

        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setTitle(shareTitle);
        sp.setTitleUrl(shareURL);
        sp.setText(shareText);
        sp.setImageUrl(thumbImgURL);


        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(sp);

    }

    private void shareToQZone(String shareTitle, String shareText, String thumbImgURL, String shareURL) {

        Log.e("shareToQQZone", "shareToQQZone " + shareTitle);
        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setTitle(shareTitle);
        sp.setTitleUrl(shareURL);
        sp.setText(shareText);
        sp.setImageUrl(thumbImgURL);


        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.share(sp);

    }

    /**
     * Only the UMeng panel in shareWebPage reports here. The ShareSDK shares from JsBridge do not
     * use this listener.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            Toast.makeText(MainActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();


        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The throwable may be null, so its message is logged only when present.
            Toast.makeText(MainActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MainActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 权限申请
     */
    private String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Scanning asks for camera and storage together under code 10001. Location uses the two
     * location permissions under code 10000.
     */
    private String[] scanPermissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    // ===== 定位相关 =====
    private boolean locationPending = false;
    /**
     * locationPending is set when startLocation sends the user to settings. locationAttempts
     * limits onResume to a single retry.
     */
    private int locationAttempts = 0;

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper turns the raw arrays into calls to onPermissionsResult or
        // onPermissionsDenied on this activity.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    private void requestLocation() {
        // A grant later reaches startLocation through onPermissionsResult with code 10000.
        if (!PermissionHelper.hasPermissions(this, locationPermissions)) {
            PermissionHelper.requestPermissions(this, 10000, locationPermissions);
        } else {
            startLocation();
        }
    }

    private void startLocation() {
        // Only the network provider is checked. When it is off, the user goes to settings and
        // locationPending lets onResume retry once.
        if (!LocationHelper.isNetworkEnabled(this)) {
            Toast.makeText(this, "请开启wlan网络定位, 定位更快更准确", Toast.LENGTH_SHORT).show();
            locationPending = true;
            LocationHelper.openLocationSettings(this);
            return;
        }
        // A false return is handled like a disabled provider: settings open and locationPending is
        // set.
        boolean ok = LocationHelper.startLocation(this, 0L, 0L, new LocationHelper.LocationCallback() {
            @Override
            public void onLastKnownLocation(Location location) {
                // The last-known fix is sent to the page as sendCoordinate(longitude, latitude),
                // with longitude first.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.e("MainActivity", "纬度：" + latitude);
                Log.e("MainActivity", "经度：" + longitude);
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().callJs("javascript:sendCoordinate(" + longitude + "," + latitude + ")");
                }
            }

            @Override
            public void onLocationChanged(Location location) {
                // Later updates only refresh the fields. The page gets nothing new unless it calls
                // acquireCoordinate again.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.e("MainActivity", "纬度：" + latitude);
                Log.e("MainActivity", "经度：" + longitude);
            }

            @Override
            public void onProviderStatus(String provider, int status, Bundle extras) {

            }
        });
        if (!ok) {
            locationPending = true;
            LocationHelper.openLocationSettings(this);
        }
    }


    @Override
    public void onPermissionsResult(int requestCode, List<String> perms, boolean canUse) {
        // A result with canUse false does nothing here; refusals are handled in
        // onPermissionsDenied.
        if (requestCode == 10000 && canUse) {
            startLocation();
        } else if (requestCode == 10001 && canUse) {
            openScanner();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 10000) {
            // If a permission is permanently denied, the user is sent to the settings dialog.
            // Otherwise a rationale dialog is shown with the same code and permissions, so a retry
            // comes back through these callbacks.
            if (PermissionHelper.hasPermanentlyDenied(this, perms)) {
                PermissionHelper.showSettingsDialog(this);
            } else {
                PermissionHelper.showRationaleDialog(requestCode, this, locationPermissions, "需要定位权限");
            }
        } else if (requestCode == 10001) {
            if (PermissionHelper.hasPermanentlyDenied(this, perms)) {
                PermissionHelper.showSettingsDialog(this);
            } else {
                PermissionHelper.showRationaleDialog(requestCode, this, scanPermissions, "扫描二维码需要相机和存储权限");
            }
        }
    }


    /**
     * 检查新版本
     */
    private void checkForUpdate() {
        HashMap<String, String> params = new HashMap<>();
        // The local version name is sent to the server as a header and also compared with the
        // server's version below.
        String ver = VersionUtils.getVersionName(this);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-ECAPI-Ver", ver);
        headers.put("X-ECAPI-UserAgent", "Platform/android");

        HttpRequest request = new HttpRequest(this, ApiUrls.versionCheckUrl, params, headers);

        request.setCallback(new HttpRequest.Callback() {

            @Override
            public void onResult(boolean ok, String result) {
                Log.e("升级更新requestTools服务器返回:", result);
                if (ok) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String error_code = json.getString("error_code");
                        // Only the string error_code "0" counts as success. Anything else, or a
                        // failed request, shows no prompt.
                        if ("0".equals(error_code)) {
                            JSONObject version_info = json
                                    .getJSONObject("version_info");
                            if (version_info != null) {
                                String server_version = version_info
                                        .getString("version");
                                String downloadUrl = version_info
                                        .getString("download_url");
                                String content = version_info.getString("content");
                                int checkUpgradeType = version_info.getInt("force_update");
                                // compareTo is positive only when the padded server version sorts
                                // after the padded local one, so ">= 1" means strictly newer.
                                // Equal versions give 0 and show nothing.
                                if (VersionUtils.padded(server_version).compareTo(VersionUtils.padded(ver)) >= 1) {
                                    Bundle bundle = new Bundle();
                                    //在Bundle里放入参数
                                    bundle.putString("downloadUrl", downloadUrl);
                                    // force_update is passed through raw; the handler treats only
                                    // 1 as forced.
                                    bundle.putInt("isFocure", checkUpgradeType);
                                    // Empty content is left out of the Bundle so the handler falls
                                    // back to its default text.
                                    if (!TextUtils.isEmpty(content)) {
                                        bundle.putString("descript", content);
                                    }
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    msg.what = 0x1001;
                                    // Posted to messageHandler so the update dialog is built on
                                    // the UI thread.
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key or bad JSON only prints the stack trace, and no update
                        // prompt appears.
                        e.printStackTrace();
                    }
                }
            }
        });
        request.send();
    }

}
