/*
 * A bottom popup that shares a web link to WeChat chat, WeChat Moments or QQ through Umeng's
 * ShareAction. The constructor keeps the host Activity and a parameter map, and initView builds
 * the view and wires the buttons. onClick reads the link fields from the map, URL-decodes them and
 * tags the URL with the current user's promoter code. It then starts the share, tells the host
 * page through sharemsg() and closes the board. dismiss() puts the host window back to full
 * opacity on every path that closes the popup.
 */
package com.selnovex.celue.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    private RelativeLayout relativeLayout1;
    /**
     * Keys read: shareUrl or url, shareDesc or content, shareTitle or title, and shareImg. The
     * share-prefixed key wins when both are present.
     */
    Map<String, String> params;
    private Activity mActivity;
    //umeng share start
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    public void dismiss() {
        // Restores alpha to 1 on the host window before closing, so the screen behind is fully
        // opaque again after the board closes.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        mActivity.getWindow().setAttributes(lp);
        super.dismiss();
    }

    public CustomShareBoard(Activity context, Map<String, String> apiparams) {
        super(context);
        // Hosted by WebViewActivity, WebView2Activity or WebView3Activity; sharemsg() calls back its page.
        mActivity = context;
        params = apiparams;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mMenuView = inflater.inflate(R.layout.custom_board, null);
        relativeLayout1 = (RelativeLayout) mMenuView.findViewById(R.id.relativeLayout1);
        mMenuView.findViewById(R.id.wechat).setOnClickListener(this);
        this.setContentView(mMenuView);

        mMenuView.findViewById(R.id.wechat_circle).setOnClickListener(this);
        mMenuView.findViewById(R.id.qq).setOnClickListener(this);
        //点击关闭
        mMenuView.findViewById(R.id.textView10).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗口可点击
        this.setFocusable(true);
        // Gives the popup a background, which older Android versions need before a touch outside
        // the popup or the back key will dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());

        this.setTouchable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        try {
            String url = params.get("shareUrl");
            String content = params.get("shareDesc");
            String img = params.get("shareImg");
            String title = params.get("shareTitle");
            // Each missing share-prefixed value falls back to its plain key. Example: a map with
            // only url and title uses those, and content comes from "content" because shareDesc is
            // absent.
            if (url == null) {
                url = params.get("url");
            }
            if (content == null) {
                content = params.get("content");
            }
            if (title == null) {
                title = params.get("title");
            }
            switch (id) {

                case R.id.wechat:
                    url = URLDecoder.decode(url, "utf-8");
                    if (url.contains("?")) {
                        url += "&promoterID=" + FirstActivity.user.getShortMemCode();
                    } else {
                        url += "?promoterID=" + FirstActivity.user.getShortMemCode();
                    }
                    UMImage image = null;
                    // A missing or empty shareImg falls back to the bundled logo as the thumbnail.
                    if (img == null||img.equals("")) {
                        image = new UMImage(mActivity, R.drawable.logo);
                    } else {
                        image = new UMImage(mActivity, img);//网络图片
                    }
                    UMWeb web = new UMWeb(url);
                    web.setThumb(image);  //缩略图
                    content = URLDecoder.decode(content, "utf-8");
                    web.setDescription(content);//描述
                    title = URLDecoder.decode(title, "utf-8");
                    web.setTitle(title);//标题
                    // The three cases build the same link and differ only in the platform passed
                    // to setPlatform.
                    new ShareAction(mActivity).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();

                    sharemsg();
                    dismiss();
                    break;
                case R.id.wechat_circle:
                    url = URLDecoder.decode(url, "utf-8");
                    if (url.contains("?")) {
                        url += "&promoterID=" + FirstActivity.user.getShortMemCode();
                    } else {
                        url += "?promoterID=" + FirstActivity.user.getShortMemCode();
                    }
                    if (img == null||img.equals("")) {
                        image = new UMImage(mActivity, R.drawable.logo);
                    } else {
                        image = new UMImage(mActivity, img);//网络图片
                    }
                    web = new UMWeb(url);
                    web.setThumb(image);  //缩略图
                    content = URLDecoder.decode(content, "utf-8");
                    web.setDescription(content);//描述
                    title = URLDecoder.decode(title, "utf-8");
                    web.setTitle(title);//标题
                    new ShareAction(mActivity).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
                    sharemsg();
                    dismiss();
                    break;
                case R.id.qq:
                    // Only the QQ case checks for an installed client. Without one it shows a
                    // toast and returns while the board stays open.
                    if (!isQQClientAvailable()) {
                        MsgUtil.sendToast(mActivity, "info", "分享失败，本机未安装QQ");
                        return;
                    }
                    // Here all three values are decoded before the promoter code is appended; the
                    // resulting link is the same as in the WeChat cases.
                    url = URLDecoder.decode(url, "utf-8");
                    content = URLDecoder.decode(content, "utf-8");
                    title = URLDecoder.decode(title, "utf-8");
                    if (url.contains("?")) {
                        url += "&promoterID=" + FirstActivity.user.getShortMemCode();
                    } else {
                        url += "?promoterID=" + FirstActivity.user.getShortMemCode();
                    }
                    if (img == null||img.equals("")) {
                        image = new UMImage(mActivity, R.drawable.logo);
                    } else {
                        image = new UMImage(mActivity, img);//网络图片
                    }
                    web = new UMWeb(url);
                    web.setThumb(image);  //缩略图
                    web.setDescription(content);//描述
                    web.setTitle(title);//标题
                    new ShareAction(mActivity).withMedia(web).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
                    sharemsg();
                    dismiss();

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls sharemsg() on the host when it is one of the three WebView activities; any other host
     * is left alone.
     */
    private void sharemsg() {
        if (mActivity instanceof WebViewActivity) ((WebViewActivity) mActivity).sharemsg();
        else if (mActivity instanceof WebView2Activity) ((WebView2Activity) mActivity).sharemsg();
        else if (mActivity instanceof WebView3Activity) ((WebView3Activity) mActivity).sharemsg();
    }

    /**
     * Scans every installed package for either QQ package name, ignoring case. It returns false
     * when the list is null or neither name is found.
     */
    public boolean isQQClientAvailable() {
        final PackageManager packageManager = mActivity.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
