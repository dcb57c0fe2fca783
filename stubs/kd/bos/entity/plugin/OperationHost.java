// Platform stand-in: the host runs an operation, calling the plug-in's events around its write.
package kd.bos.entity.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationHost {

    public static void run(AbstractOperationServicePlugIn plugIn, String operationKey, String entityName,
                           DynamicObject... records) {
        AbstractValidator validator = new AbstractValidator() {
        };
        validator.setOperateType(operationKey);
        plugIn.onAddValidators(new AddValidatorsEventArgs(records, List.of(validator)));
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, records));
        for (DynamicObject record : records) {
            if ("save".equals(operationKey)) {
                BusinessDataServiceHelper.save(entityName, record);
            } else if ("delete".equals(operationKey)) {
                BusinessDataServiceHelper.delete(entityName, record);
            }
        }
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, records));
    }
}
