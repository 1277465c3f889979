package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.List;

/**
 * A server-driven element with a reference name ("ref") its screen finds it by.
 */
public class RefEntity implements Serializable {

    protected String ref;

    public String getRef() {
        return ref;
    }

    /** The first entity in the list with the given ref, or null. */
    public static <T extends RefEntity> T getEntity(List<T> entities, String ref) {
        if (entities == null || ref == null) {
            return null;
        }
        for (T entity : entities) {
            if (ref.equals(entity.getRef())) {
                return entity;
            }
        }
        return null;
    }
}
