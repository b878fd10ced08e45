// Stand-in for the Kingdee platform type kd.bos.dataentity.metadata.IDataEntityProperty: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();

    void setValueFast(Object dataEntity, Object value);
}
