/*
 * A titled group of fields found by ref, where a missing field list reads as empty.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A titled group of input fields on a screen.
 */
public class Section extends RefEntity implements Serializable {

    private String title;
    private List<Field> fields;

    public String getTitle() {
        return title;
    }

    public List<Field> getFields() {
        return fields == null ? Collections.<Field>emptyList() : fields;
    }

    /**
     * The first field with this ref wins, and a null ref or no match gives null.
     */
    public Field getField(String ref) {
        return getEntity(getFields(), ref);
    }
}
