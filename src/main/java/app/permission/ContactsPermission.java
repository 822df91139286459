/*
 * Checks the READ_CONTACTS and WRITE_CONTACTS runtime permissions and asks for them when they are
 * missing. Each method returns true at once when the permission is already granted or the device
 * runs below API 23 (M), where permissions are granted at install. Otherwise it starts a request,
 * first through an explanation dialog when the system says a rationale should be shown, and
 * returns false. The user's answer arrives later in the activity's permission result callback
 * under request code 1244 for read or 124 for write. The context passed in must be an Activity,
 * since it is cast to one for the request.
 */
package app.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ContactsPermission {

    public static boolean checkReadContactsPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasReadContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if (hasReadContactsPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The system asks for a rationale after the user has already denied the permission
                // once; here the request is only made if the user taps the positive button, so
                // closing the dialog sends no request.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission Required!");
                    builder.setMessage("Contacts access permission is necessary to show the contacts from which you will choose one to assign your audio as ringtone. We guaranty your Contact information will not be shared anywhere.");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 1244 lets the activity's result callback tell a
                            // read-contacts result apart from the write request, which uses 124.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 1244);
                        }
                    });
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 1244);
                }
                // The request runs asynchronously, so false means "not granted yet" and the caller
                // has to act again once the result callback reports a grant.
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Works the same way as the read check, but for WRITE_CONTACTS, with its own dialog text and
     * request code 124.
     */
    public static boolean checkWriteContactsPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
            if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission Required!");
                    builder.setMessage("Contacts write access permission is necessary to assign your chosen audio as ringtone. We guaranty your Contact information will not be shared anywhere.");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CONTACTS}, 124);
                        }
                    });
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CONTACTS}, 124);
                }
                return false;
            }
        } else {
            return true;
        }
    }

}
