// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterValue: one value of a saved filter row.
package kd.bos.entity.filter;

public class FilterValue {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
