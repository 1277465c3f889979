/*
 * A plain data holder for one server field (label, current value, placeholder and validation
 * rule), whose ref comes from RefEntity so that a Section can look it up.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * An input or a label/value row of a server screen.
 */
public class Field extends RefEntity implements Serializable {

    private String label;
    private String value;
    private String placeholderText;
    private Validation validation;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public Validation getValidation() {
        return validation;
    }
}
