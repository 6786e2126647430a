/*
 * Shows a payment QR code image, decoded from the base64 "qrCode" extra, titled for QQ or WeChat
 * by the "type" extra and labelled with the "realAmt" amount. Tapping textView2 saves the bitmap
 * to the gallery, but when storage write permission is missing it first opens a permission screen
 * and sets needsave so onResume performs the save once permission is granted. onResume also
 * returns to MainActivity and finishes this screen when FirstActivity.systemVer is empty.
 */
package com.selnovex.celue.money;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.PermissionsActivity;
import com.selnovex.celue.PermissionsChecker;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.util.MetaDataUtil;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class WXPayActivity extends AppCompatActivity {
    ActionBar actionBar;
    private TextView textView1;
    private ImageView imageView1;
    private TextView textView2;
    private TextView textView24;
    private ImageView imageView2;
    private ImageView imageView3;

    /**
     * Stays null until the QR code decodes; the save button refuses to save while it is null.
     */
    Bitmap bitmap = null;
    /**
     * Set when a save is deferred for permission, and cleared in onResume just before that save
     * runs.
     */
    boolean needsave = false;
    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private PermissionsChecker mPermissionsChecker;

    String qrCode;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);

        qrCode = getIntent().getStringExtra("qrCode");
        type = getIntent().getStringExtra("type");
        findview();
        initdata();
        try {
            // Decode errors are caught and only printed, leaving bitmap null; BitmapFactory also
            // returns null for bytes that are not an image.
            byte[] b = Base64.decode(qrCode, Base64.DEFAULT);
            bitmap= BitmapFactory.decodeByteArray(b, 0, b.length);
            imageView1.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity.appMap.put("WXPayActivity",this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MainActivity.appMap.remove("WXPayActivity");
    }

    private void findview() {
        actionBar = new ActionBar(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView24 = (TextView) findViewById(R.id.textView24);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
    }

    private void initdata() {
        // Any type other than "qq", including a missing extra, takes the WeChat branch.
        if("qq".equals(type)) {
            actionBar.getTitle().setText("QQ二维码扫码支付");
            textView1.setText("QQ付款二维码");
            imageView3.setVisibility(View.VISIBLE);
        }else{
            actionBar.getTitle().setText("微信二维码扫码支付");
            textView1.setText("微信付款二维码");
            imageView2.setVisibility(View.VISIBLE);
        }
        textView24.setText(getIntent().getStringExtra("realAmt")+"元");
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checker is created lazily on the first tap, and onResume checks permissions
                // only once it exists, so no permission prompt appears before the user asks to
                // save.
                if (mPermissionsChecker == null) {
                    mPermissionsChecker = new PermissionsChecker(WXPayActivity.this);
                }

                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                    // 授权返回后在onResume中保存
                    needsave = true;
                } else {
                    if(bitmap == null) {
                        MsgUtil.sendToast(WXPayActivity.this,"info","请稍候");
                        return ;
                    }

                    saveFile(bitmap, "sqqb.jpg");
                }
            }
        });

    }


    public void saveFile(Bitmap bm, String fileName) {
        try {
            // insertImage returns the new gallery entry's URI string, which the scanner broadcast
            // then announces; any exception along the way is caught and reported with a failure
            // toast instead of a success one.
            String url = MediaStore.Images.Media.insertImage(WXPayActivity.this.getContentResolver(), bm, "shenqiqianbao", null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            sendBroadcast(intent);

            MsgUtil.sendToast(WXPayActivity.this,"info","图片已保存至手机相册");
        } catch (Exception e) {
            e.printStackTrace();
            MsgUtil.sendToast(WXPayActivity.this,"info","保存图片失败");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // When FirstActivity.systemVer is empty the activity brings MainActivity to the front,
        // clearing activities above it, and finishes before any other resume work.
        if("".equals(FirstActivity.systemVer)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return ;
        }

        // While permission is still missing each resume calls startPermissionsActivity again, but
        // that screen opens only once because of canshow.
        if (mPermissionsChecker != null) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            } else {
                // Runs the save deferred by the button after permission was granted, then clears
                // the flag so it happens once.
                if(needsave) {
                    needsave = false;
                    saveFile(bitmap, "sqqb.jpg");
                }
            }
        }

        MobclickAgent.onResume(this);
    }

    /**
     * Cleared on the first permission request so the permission screen opens at most once per
     * activity instance.
     */
    boolean canshow = true;
    /**
     * 启动权限请求页面（只显示一次）
     */
    private void startPermissionsActivity() {
        if(canshow) {
            canshow = false;
            String str = MetaDataUtil.APP_NAME+"需要读写手机存储权限，来保存二维码图片。\n\n请点击\"设置\" - \"权限\" - 打开 \"读写手机存储\" 权限。";
            SpannableString ss = new SpannableString(str);
            // Colors nine characters of the message in red, from twelve before the end up to three
            // before the end.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ed4040")), str.length()-12, str.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PermissionsActivity.startActivityForResult(this, ss, REQUEST_CODE, PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
