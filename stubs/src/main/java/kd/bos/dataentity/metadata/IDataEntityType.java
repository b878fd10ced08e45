// Stand-in for the Kingdee platform type kd.bos.dataentity.metadata.IDataEntityType: an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
