/*
 * Base activity that requests runtime permissions and reports the outcome through two abstract
 * callbacks. checkAndRequestPermissions drops permissions already held; if none remain it calls
 * onPermissionsGranted at once, otherwise the system dialog opens and its reply arrives in
 * onRequestPermissionsResult. There a full grant calls onPermissionsGranted, and anything else
 * shows a snackbar linking to the app's settings screen and then calls onPermissionDenied. Both
 * callbacks receive the caller's request code unchanged.
 */
package five.star.collection.music.player.folder.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import five.star.collection.music.player.folder.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * Request code used by requestAppPermissions; subclasses compare against it to recognise that
     * request in their callbacks.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Called synchronously from checkAndRequestPermissions when nothing is missing, or later from
     * onRequestPermissionsResult after a full grant.
     */
    public abstract void onPermissionsGranted(int requestCode);

    /**
     * Called only from onRequestPermissionsResult, after the settings snackbar is shown, when the
     * reply holds a denial or is empty.
     */
    public abstract void onPermissionDenied(int requestCode);

    public void checkAndRequestPermissions(String[] permissions, int requestCode) {

        String[] missingPermissions = filterUngrantedPermissions(permissions);

        if (missingPermissions.length != 0) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when
            // every check grants; two ungranted permissions give -2.
            int result = 0;
            boolean shouldShowRequestPermissionRationale = false;
            for (String permission : missingPermissions) {
                result += ContextCompat.checkSelfPermission(this, permission);
                shouldShowRequestPermissionRationale =
                        shouldShowRequestPermissionRationale
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }

            if (result != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous; the user's answer comes back through
                // onRequestPermissionsResult with the same request code.
                ActivityCompat.requestPermissions(
                        this,
                        missingPermissions,
                        requestCode
                );
            } else {
                onPermissionsGranted(requestCode);
            }
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    public void requestAppPermissions() {
        checkAndRequestPermissions(
                new String[]{
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE

                },
                PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );
        // Same summing rule: results [0, 0] give 0 and count as granted, [0, -1] gives -1 and
        // counts as denied; an empty array, as returned for an interrupted request, also counts as
        // denied.
        int sum = 0;
        for (int g : grantResults) {
            sum += g;
        }
        if (grantResults.length > 0 && sum == 0) {
            onPermissionsGranted(requestCode);
        } else {
            try {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.runtime_permission_msg), Snackbar.LENGTH_LONG).setAction("SETTING", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The snackbar action opens this app's page in system settings, in a new
                        // task kept out of history and out of the recents list.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        String packageName = RuntimePermissionsActivity.this.getPackageName();
                        intent.setData(Uri.parse("package:" + packageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);

                    }
                }).setActionTextColor(Color.RED);
                View snackbarView = snackbar.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.CYAN);
                snackbar.show();
                onPermissionDenied(requestCode);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns, in input order, the permissions the application context does not hold; an empty
     * input gives an empty array.
     */
    public String[] filterUngrantedPermissions(String[] permissions) {
        List<String> ungrantedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permissions[i]);
            }
        }

        return ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

}
