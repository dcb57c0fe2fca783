// Platform stand-in: a property of a record.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
