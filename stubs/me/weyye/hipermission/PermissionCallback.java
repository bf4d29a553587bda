// Stand-in for the HiPermission library (me.weyye.hipermission), not served anywhere: the answers
// of a permission check.
package me.weyye.hipermission;

public interface PermissionCallback {
    /** The explanation dialog was closed without asking. */
    void onClose();

    /** The check is over (see HiPermission for when it is called). */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
