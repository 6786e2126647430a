/*
 * A transparent go-between that asks the system for the runtime permissions named in its extras
 * and returns one result code to the caller. The result is preset to denied and only switched to
 * granted after a fresh check finds nothing missing. If something is still lacking, a dialog lets
 * the user give up or open this app's system settings; both choices finish with the denied result.
 * Callers start it through the static helper and read the code in onActivityResult.
 */
package com.selnovex.celue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * 权限获取页面: asks for the given runtime permissions. The caller gets PERMISSIONS_GRANTED (0) when all are
 * granted, PERMISSIONS_DENIED otherwise; back and a refusal both count as denied, since 0 is also
 * RESULT_CANCELED.
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝
    /**
     * Only one request is ever made, so a single fixed code is enough.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_INFO = "info";

    /**
     * Both extras must be set here: onCreate reads the permission array and the dialog reads the
     * info text.
     */
    public static void startActivityForResult(Activity activity, CharSequence info, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_INFO, info);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset so that any exit other than a passing check reports denied.
        setResult(PERMISSIONS_DENIED);
        // A recreated activity has saved state and does not ask again, so only one system prompt
        // appears.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the real current state of the returned permissions rather than reading
        // grantResults.
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            showMissingPermissionDialog();
        } else {
            setResult(PERMISSIONS_GRANTED);
            finish();
        }
    }

    // 显示缺失权限提示: 设置 opens the app's system settings, 取消 gives up
    private void showMissingPermissionDialog() {
        // Not cancelable, so the user must choose one of the two buttons.
        new AlertDialog.Builder(this)
                .setTitle("帮助")
                .setMessage(getIntent().getCharSequenceExtra(EXTRA_INFO))
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes with the preset denied result.
                        finish();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI opens this app's own details page in settings.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        // Finishes at once, so the caller sees denied even if the user then grants
                        // in settings and has to check again.
                        finish();
                    }
                }).show();
    }
}
