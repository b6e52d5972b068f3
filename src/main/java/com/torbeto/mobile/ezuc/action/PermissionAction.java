package com.torbeto.mobile.ezuc.action;

/** What to do once a runtime permission was granted, or refused. */
public interface PermissionAction {
    void execute();

    void reject();
}
