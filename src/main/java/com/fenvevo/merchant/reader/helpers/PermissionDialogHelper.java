package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

/**
 * Permission dialogs of the reader module.
 */
public class PermissionDialogHelper {

    @Inject
    public PermissionDialogHelper() {
    }
}
