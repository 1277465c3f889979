/*
 * Opens the Toothpick scope keyed by IdentityScope, installs the identity modules into it, and
 * publishes this manager through a static field. Other code then uses get or inject to resolve
 * from that one scope. The constructor must run before anything calls getInstance, which returns
 * null until then. Each later construction replaces the published instance.
 */
package com.fenvevo.identity.di;

import android.content.Context;

import com.fenvevo.identity.stub.StubToothpickIdentityModule;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

public class IdentityModuleInjectionManager {
    private static IdentityModuleInjectionManager sInstance;

    private final Context mContext;
    private final Scope mScope;

    public IdentityModuleInjectionManager(Context context) {
        sInstance = this;
        mContext = context.getApplicationContext();
        mScope = createGraph();
        // Depends on the order above: sInstance and mScope must both be assigned before this call,
        // or the injection would go through null.
        getInstance().inject(this);
    }

    public static IdentityModuleInjectionManager getInstance() {
        return sInstance;
    }

    protected Scope createGraph() {
        Scope scope = Toothpick.openScope(IdentityScope.class);
        scope.installModules(getGraphModules());
        return scope;
    }

    protected Module[] getGraphModules() {
        return new Module[]{
                new StubToothpickIdentityModule()
        };
    }

    public <T>  T get(Class<T> clazz) {
        return mScope.getInstance(clazz);
    }

    public void inject(Object object) {
        Toothpick.inject(object, mScope);
    }
}
