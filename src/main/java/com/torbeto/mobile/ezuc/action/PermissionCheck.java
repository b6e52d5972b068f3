package com.torbeto.mobile.ezuc.action;

/**
 * A screen that runs a PermissionAction once the runtime permissions it needs are granted, or
 * rejects it when they are refused.
 */
public interface PermissionCheck {
    void setPermissionAction(PermissionAction action);

    void checkMicPermission();

    void checkMicAndCameraPermission();

    void checkContactsPermission();
}
