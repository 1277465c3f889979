package com.fenvevo.identity.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * The Toothpick scope of the identity (authorization) objects.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface IdentityScope {
}
