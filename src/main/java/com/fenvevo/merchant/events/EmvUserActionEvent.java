/*
 * Bus event carrying a user action from the EMV checkout, together with optional parameters or an
 * optional directive.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;

public class EmvUserActionEvent {

    private final UserAction mUserAction;

    private Params mParams;

    private final Directive mDirective;

    /**
     * Each constructor sets at most one of params and directive and leaves the other null; the
     * action-only constructor leaves both null.
     */
    public EmvUserActionEvent(UserAction action, Params params) {
        this.mUserAction = action;
        this.mParams = params;
        this.mDirective = null;
    }

    public EmvUserActionEvent(UserAction action) {
        this.mUserAction = action;
        this.mDirective = null;
    }

    public EmvUserActionEvent(UserAction action, Directive directive) {
        this.mUserAction = action;
        this.mDirective = directive;
    }

    public UserAction getUserAction() {
        return mUserAction;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public Params getParams() { return mParams; }

    public enum UserAction {
        CANCEL, SELECTION, SIGNATURE
    }
}
