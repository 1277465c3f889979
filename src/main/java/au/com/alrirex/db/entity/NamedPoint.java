/*
 * Pairs a name with x and y coordinates held as boxed Long values, so either coordinate may be
 * null until set.
 */
package au.com.alrirex.db.entity;

public class NamedPoint extends BaseEntity {

    private static final long serialVersionUID = -8247906988379940592L;

    private String name;
    private Long x;
    private Long y;

    // getter
    public Long getX() {
        return x;
    }

    public Long getY() {
        return y;
    }

    // setter
    public void setName(String name) {
        this.name = name;
    }

    public void setX(Long x) {
        this.x = x;
    }

    public void setY(Long y) {
        this.y = y;
    }

    public String getName() {
        return name;
    }
}
