// Stand-in for the Kingdee platform type kd.bos.entity.filter.CompareType: the compare operator of a filter row.
package kd.bos.entity.filter;

public class CompareType {

    public String getId() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public int getGroupId() {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
