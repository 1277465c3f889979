/*
 * Base for every entity in the package: a nullable Integer id plus register, update and delete
 * timestamps, all protected so subclasses can use them directly. The delete timestamp acts as a
 * soft-delete marker that isActive reads.
 */
package au.com.alrirex.db.entity;

import java.io.Serializable;
import java.util.Date;

public class BaseEntity implements Serializable, Cloneable {

    protected Integer id;
    protected Date registerTstamp;
    protected Date updateTstamp;
    protected Date deleteTstamp;

    public Date getDeleteTstamp() {
        return deleteTstamp;
    }

    public Integer getId() {
        return id;
    }

    public Date getRegisterTstamp() {
        return registerTstamp;
    }

    public Date getUpdateTstamp() {
        return updateTstamp;
    }

    /**
     * True while no delete timestamp is set; setting any date, past or future, makes the entity
     * inactive.
     */
    public boolean isActive() {
        return deleteTstamp == null;
    }

    public void setDeleteTstamp(Date deleteTstamp) {
        this.deleteTstamp = deleteTstamp;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRegisterTstamp(Date registerTstamp) {
        this.registerTstamp = registerTstamp;
    }

    public void setUpdateTstamp(Date updateTstamp) {
        this.updateTstamp = updateTstamp;
    }
}
