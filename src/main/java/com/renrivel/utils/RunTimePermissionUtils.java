/*
 * Checks a fixed set of runtime permissions and drives the request flow around them.
 * checkGrantedPermissions collects the denied ones and their readable names, then either asks the
 * system at once or first shows an explanatory dialog. The host activity must forward the system
 * result to handleOnRequestPermissionsResult, which checks again and either reports success,
 * offers a retry, or points the user to the app settings. Dialog buttons return through
 * onPositiveButtonClicked, keyed by dialog id, and the context must be an Activity because it is
 * cast for the request and rationale calls.
 */
package com.renrivel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.renrivel.appconstants.AppConstants;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRuntimePermissionsCallback;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * class to handle permissions at runtime for Marshmallow and above devices
 */

public class RunTimePermissionUtils implements IDialogCallback {

    private IRuntimePermissionsCallback iRuntimePermissions;
    private Context mContext;
    /**
     * Readable names of the permissions still denied, rebuilt on each check and joined into dialog
     * text; as a HashSet it shows each name once, in no fixed order.
     */
    private HashSet<String> permissionStringLst;
    /**
     * The request always covers this whole array, including permissions that are already granted.
     */
    private String[] mPermissionsArray;

    public RunTimePermissionUtils(Context context, IRuntimePermissionsCallback iRequestedPermissions,
                                  String[] initReqdPermissions) {
        mContext = context;
        iRuntimePermissions = iRequestedPermissions;
        mPermissionsArray = initReqdPermissions;
    }

    /**
     * To check if at runtime, user has granted required permissions to the app
     *
     * @return true if all requested permissions are granted, false otherwise
     */
    public boolean checkGrantedPermissions() {
        ArrayList<String> requiredPermissions = new ArrayList<>();
        permissionStringLst = new HashSet<>();

        for (String permission : mPermissionsArray) {
            if (ActivityCompat.checkSelfPermission(mContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionStringLst.add(AppUtilities.convertPermissionsToStringIdentifiers(mContext, permission));
                requiredPermissions.add(permission);
            }
        }
        if (!requiredPermissions.isEmpty()) {
            // When no permission needs a rationale, the app's own dialog is shown first and its OK
            // button makes the request; otherwise the system request is made straight away.
            if (!shouldShowRequestPermissionRationale()) {
                permissionRationaleDialog();
            } else {
                requestRequiredPermissions();
            }
            // False does not mean refused; the outcome arrives later through
            // handleOnRequestPermissionsResult.
            return false;
        }
        return true;
    }

    /**
     * To request permission at runtime
     */
    private void requestRequiredPermissions() {
        // The result comes back to the activity's onRequestPermissionsResult under this request
        // code.
        ActivityCompat.requestPermissions((Activity) mContext,
                mPermissionsArray,
                AppConstants.MARSHMALLOW_PERMISSION_REQUESTCODE);
    }

    /**
     *
     * @return true, if a rationale should be shown for any of the requested permissions
     */
    private boolean shouldShowRequestPermissionRationale() {
        // Returns true as soon as any one permission in the array needs a rationale.
        for (String permission : mPermissionsArray) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                    permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * To show a dialog indicating permissions needed by app
     */
    private void permissionRationaleDialog() {
        // The dialog has no title, and its id makes the OK button call requestRequiredPermissions.
        new DialogUtils().showAlertDialog(mContext,
                null,
                TextUtils.join(" , ", permissionStringLst) + " "
                        + mContext.getResources().getString(R.string.permission_request),
                mContext.getResources().getString(R.string.ok),
                mContext.getResources().getString(R.string.cancel), this,
                AppConstants.DIALOG_RATIONALE_ID);
    }

    /**
     * To handle the permission acceptance/denial at runtime
     *
     * @param requestCode may be AppConstants.MARSHMALLOW_PERMISSION_REQUESTCODE
     *                    or any other specific value associated with different permissions
     */
    public void handleOnRequestPermissionsResult(int requestCode) {

        // Results for other request codes are ignored.
        if (requestCode == AppConstants.MARSHMALLOW_PERMISSION_REQUESTCODE) {

            ArrayList<String> requiredPermissions = new ArrayList<>();
            permissionStringLst = new HashSet<>();

            // Grant state is read again from the system, not from the result arrays, so a partial
            // grant is treated like a refusal.
            for (String permission : mPermissionsArray) {
                if (ActivityCompat.checkSelfPermission(mContext, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionStringLst.add(AppUtilities.convertPermissionsToStringIdentifiers(mContext, permission));
                    requiredPermissions.add(permission);
                }
            }
            if (!requiredPermissions.isEmpty()) {
                // A rationale after a refusal means the user can still be asked, so the retry
                // button reuses the rationale id to request again.
                if (shouldShowRequestPermissionRationale()) {
                    new DialogUtils().showAlertDialog(mContext,
                            mContext.getResources().getString(R.string.permission_denied),
                            TextUtils.join(" , ", permissionStringLst) + " "
                                    + mContext.getResources().getString(R.string.permission_request),
                            mContext.getResources().getString(R.string.retry),
                            mContext.getResources().getString(R.string.sure), this,
                            AppConstants.DIALOG_RATIONALE_ID);
                } else {
                    // No rationale after a refusal means the system will no longer show the
                    // prompt, so only the settings screen can grant the permission.
                    promptSettings();
                }
            } else {
                // onPermissionGranted is only called from here; a true result from
                // checkGrantedPermissions does not trigger it.
                iRuntimePermissions.onPermissionGranted();
            }
        }
    }

    /**
     * To prompt the user to visit Settings screen if he has checked 'never ask again' option
     */
    private void promptSettings() {
        new DialogUtils().showAlertDialog(mContext,
                mContext.getResources().getString(R.string.permission_denied),
                TextUtils.join(" , ", permissionStringLst) + " "
                        + mContext.getResources().getString(R.string.permission_request) + " "
                        + mContext.getResources().getString(R.string.go_to_settings_allow_permission),
                mContext.getResources().getString(R.string.go_to_app_settings),
                mContext.getResources().getString(R.string.cancel), this,
                AppConstants.DIALOG_PROMPT_APP_SETTINGS_ID);
    }


    @Override
    public void onPositiveButtonClicked(int dialogID) {
        if (dialogID == AppConstants.DIALOG_RATIONALE_ID) {
            requestRequiredPermissions();

        } else if (dialogID == AppConstants.DIALOG_PROMPT_APP_SETTINGS_ID) {
            new AppSettingsUtils().navigateToAppSettings(mContext);

        } else if (dialogID == AppConstants.DIALOG_PERMISSION_DENIED_ID) {
            requestRequiredPermissions();

        }
    }

    /**
     * Cancelling closes the dialog without notifying the callback, so the caller gets no refusal
     * event.
     */
    @Override
    public void onNegativeButtonClicked(int dialogID) {
        //Do nothing
    }
}
