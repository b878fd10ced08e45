// Stand-in for the Kingdee platform type kd.bos.dataentity.metadata.ISimpleProperty: a simple-valued property (the primary key's kind).
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
