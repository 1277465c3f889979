/*
 * Serializable model of a button, holding its name, flags, directives, confirmation, accessories
 * and display size. Values arrive through the protected setters and are read through public
 * getters. The size starts as MEDIUM, and the boolean flags start false until they are set.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.List;

public class ButtonData extends RefEntity implements Serializable {

    public enum Size {
        LARGE, MEDIUM, SMALL;
    }

    private String name;

    /**
     * Read by hasValidConfirmation, which needs it to be non-null.
     */
    private Confirmation confirmation;
    private boolean allowed;
    private boolean disabled;
    private boolean primary;
    private Directive directive;
    /**
     * Has no setter in this class. hasCancelDirective reports whether it is present.
     */
    private Directive cancelDirective;
    private String action;
    private String attachTo;
    private List<Accessory> accessories;
    private String keepHistory;
    private Size size;
    private Skip skip;
    private boolean prominent;
    private boolean applyValidation;

    public ButtonData() {
        // MEDIUM stays in effect unless setSize replaces it.
        size = Size.MEDIUM;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean getProminent() {
        return prominent;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setConfirmation(Confirmation confirmation) {
        this.confirmation = confirmation;
    }

    protected void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isPrimary() {
        return primary;
    }

    protected void setPrimary(boolean primary) {
        this.primary = primary;
    }

    protected void setDirective(Directive directive) {
        this.directive = directive;
    }

    public String getAction() {
        return action;
    }

    protected void setAction(String action) {
        this.action = action;
    }

    public String getAttachTo() {
        return attachTo;
    }

    protected void setAttachTo(String attachTo) {
        this.attachTo = attachTo;
    }

    public boolean hasAccesories() {
        // Null-tolerant check: both a null list and an empty list count as having no accessories.
        return accessories != null && !accessories.isEmpty();
    }

    public List<Accessory> getAccessories() {
        return accessories;
    }

    protected void setAccessories(List<Accessory> accessories) {
        this.accessories = accessories;
    }

    public String getKeepHistory() {
        return keepHistory;
    }

    protected void setKeepHistory(String keepHistory) {
        this.keepHistory = keepHistory;
    }

    public Skip getSkip() {
        return skip;
    }

    protected void setSkip(Skip skip) {
        this.skip = skip;
    }

    public String getName() {
        return name;
    }

    public Confirmation getConfirmation() {
        return confirmation;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public Directive getDirective() {
        return directive;
    }

    public Size getSize() {
        return size;
    }

    protected void setSize(Size size) {
        this.size = size;
    }

    public Directive getCancelDirective() {
        return cancelDirective;
    }

    public boolean hasAccessories() {
        // Unlike hasAccesories, this calls isEmpty directly, so the accessories list must be
        // non-null before it is called.
        return !accessories.isEmpty();
    }

    public boolean hasCancelDirective() {
        return cancelDirective != null;
    }

    public boolean hasValidConfirmation() {
        // Expects a non-null confirmation. Returns true only when the confirmation has a
        // notification and its show flag is set.
        return confirmation.getNotification() != null && confirmation.isShow();
    }

    public boolean isApplyValidation() {
        return applyValidation;
    }

    @Override
    public String toString() {
        // Leaves out allowed, cancelDirective, size, prominent and applyValidation. Nested objects
        // are printed through their own toString.
        final StringBuffer sb = new StringBuffer("Button{");
        sb.append("name='").append(name).append('\'');
        sb.append(", confirmation=").append(confirmation);
        sb.append(", disabled=").append(disabled);
        sb.append(", primary=").append(primary);
        sb.append(", directive=").append(directive);
        sb.append(", action='").append(action).append('\'');
        sb.append(", attachTo='").append(attachTo).append('\'');
        sb.append(", accessories=").append(accessories);
        sb.append(", keepHistory='").append(keepHistory).append('\'');
        sb.append(", skip=").append(skip);
        sb.append('}');
        return sb.toString();
    }
}
