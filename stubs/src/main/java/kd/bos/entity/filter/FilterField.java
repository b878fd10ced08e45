// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterField: the entity field a filter row compares.
package kd.bos.entity.filter;

public class FilterField {

    public String getFieldName() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public String getFullFieldName() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public String getEntityKey() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public String getRefEntityId() {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public String getSrcFieldKey() {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
