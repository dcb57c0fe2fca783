// Platform stand-in: a SQL parameter, bound by its place in the statement.
package kd.bos.db;

public class SqlParameter {

    final int type;
    final Object value;

    public SqlParameter(String name, int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
