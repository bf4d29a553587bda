// Stand-in for the HiPermission library (me.weyye.hipermission), not served anywhere: checks and
// requests Android runtime permissions and calls back.
//   checkMutiPermission: all granted -> onFinish. Otherwise a dialog (title, msg, the names) asks
//   first; closing it -> onClose; going on requests the missing ones -> onGuarantee/onDeny for each,
//   then onFinish.
//   checkSinglePermission: granted (now or on request) -> onGuarantee; refused -> onDeny, onFinish.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private String title = "";
    private String msg = "";
    private List<PermissionItem> items = new ArrayList<>();
    private int animStyle;
    private int style;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission msg(String msg) {
        this.msg = msg;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public HiPermission animStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public HiPermission style(int style) {
        this.style = style;
        return this;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        StringBuilder names = new StringBuilder(msg);
        for (PermissionItem item : items) {
            if (!granted(item.Permission)) {
                missing.add(item.Permission);
                names.append('\n').append(item.PermissionName);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        AlertDialog dialog = (style != 0 ? new AlertDialog.Builder(context, style) : new AlertDialog.Builder(context))
                .setTitle(title)
                .setMessage(names)
                .setPositiveButton("下一步", (d, which) -> request(missing, callback, true))
                .setOnCancelListener(d -> callback.onClose())
                .create();
        if (animStyle != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(animStyle);
        }
        dialog.show();
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (granted(permission)) {
            callback.onGuarantee(permission, 0);
            return;
        }
        List<String> one = new ArrayList<>();
        one.add(permission);
        request(one, callback, false);
    }

    private void request(List<String> permissions, PermissionCallback callback, boolean multi) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        fragment.multi = multi;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "HiPermission").commitAllowingStateLoss();
    }

    /** Headless fragment that asks for the permissions and hands the answers on. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;
        boolean multi;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            boolean refused = false;
            for (int i = 0; i < asked.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(asked[i], i);
                } else {
                    refused = true;
                    callback.onDeny(asked[i], i);
                }
            }
            if (multi || refused) {
                callback.onFinish();
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
