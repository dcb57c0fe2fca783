// Platform stand-in: the rows of an entry of a record.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection(DynamicObject... rows) {
        super(List.of(rows));
    }
}
