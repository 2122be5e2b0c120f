/*
 * Checks each requested runtime permission and returns true only when all of them are already
 * granted, which includes the case where none are passed. Otherwise it asks the system for just
 * the missing ones under requestCode and returns false, and the answer arrives later in the
 * activity's onRequestPermissionsResult.
 */
package com.app.msergiofc.gasosa;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean validate(Activity activity, int requestCode, String... permissions) {

        List<String> list = new ArrayList<>();

        for(String permission: permissions){

            boolean ok = ContextCompat.checkSelfPermission(activity, permission) ==
                    PackageManager.PERMISSION_GRANTED;

            if (!ok) {
                list.add(permission);
            }
        }

        if(list.isEmpty()){
            return true;
        }

        String[] newPermissions = new String[list.size()];
        list.toArray(newPermissions);
        ActivityCompat.requestPermissions(activity, newPermissions, requestCode);

        return false;
    }

}
