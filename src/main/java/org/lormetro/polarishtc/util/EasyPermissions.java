/*
 * Checks and requests Android runtime permissions for a host that is an Activity or a framework
 * Fragment, and turns the grant results into callbacks. requestPermissions decides whether a
 * rationale dialog comes first, then reaches executePermissionsRequest, which asks the system. The
 * answer arrives in onRequestPermissionsResult, which the pre-Android-6 Fragment path calls
 * directly. That method splits granted from denied, calls PermissionCallbacks, and, when all were
 * granted, runs the receiver's methods annotated with AfterPermissionGranted for that request
 * code.
 */
package org.lormetro.polarishtc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an Activity or a framework Fragment: check, ask (with a rationale when
 * the system says one is due) and dispatch the answer to {@link PermissionCallbacks}.
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // Returns false at the first permission not granted; with no permissions the loop is
            // skipped and the result is true.
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Object host, String rationale,
                                          final int requestCode, final String... perms) {
        // A Fragment host is checked through its Activity, since the rationale check and the
        // dialog need one; any other host is cast to Activity and fails if it is not one.
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        boolean showRationale = false;
        for (String perm : perms) {
            // OR-ing means one permission needing a rationale is enough to show the dialog for the
            // whole group.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            executePermissionsRequest(host, perms, requestCode);
            return;
        }
        // OK sends the same request; Cancel only closes the dialog, so no request is made and no
        // callback runs.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executePermissionsRequest(host, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object receiver) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // Pairs each permission with the result at the same index; for example, camera granted and
        // location denied gives one entry in each list.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(denied);
            }
        }
        // A single denial or an empty result skips the annotated methods, even after
        // onPermissionsGranted has run for the granted ones.
        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void executePermissionsRequest(Object host, String[] perms, int requestCode) {
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            // Before Android 6 every permission of the manifest is granted at install.
            int[] results = new int[perms.length];
            // A new int array holds zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every permission is reported as granted straight away.
            onRequestPermissionsResult(requestCode, perms, results, host);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // getDeclaredMethods sees only the receiver's own class, private methods included, which
        // setAccessible makes callable; each match is invoked with no arguments, and a failure is
        // printed without stopping the rest.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
            if (annotation != null && annotation.value() == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
