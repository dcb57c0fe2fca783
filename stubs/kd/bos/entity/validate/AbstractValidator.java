// Platform stand-in: a validator of an operation, which carries the operation's type.
package kd.bos.entity.validate;

public abstract class AbstractValidator {

    private String operateType;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
