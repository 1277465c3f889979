/*
 * Carries one sales total and record count for a gender code, with its display name, as a plain
 * holder with getters and setters.
 */
package au.com.alrirex.db.entity;

public class GenderSales extends BaseEntity {

    private static final long serialVersionUID = 8041557874938027009L;

    /**
     * Count and sales are primitives, so they read 0 rather than null until set.
     */
    private int count;
    private String genderCode;
    private String name;
    private double sales;

    public int getCount() {
        return count;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public double getSales() {
        return sales;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSales(double sales) {
        this.sales = sales;
    }

    public String getName() {
        return name;
    }
}
