// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterValue: one value of a saved filter row.
package kd.bos.entity.filter;

public class FilterValue {
}
