package com.fenvevo.merchant.reader.identitylib.models;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

import javax.inject.Inject;

/**
 * The merchant the reader module acts for: the token and merchant code of the payment module's
 * login session (UserModel).
 */
public class IdentityModel {

    @Inject
    public IdentityModel() {
    }

    private static UserModel userModel() {
        return CoreState.Instance().get(UserModel.class);
    }

    public String getAccessToken() {
        return userModel().getAccessToken();
    }

    public String getMerchantCode() {
        return userModel().getMerchantCode();
    }
}
