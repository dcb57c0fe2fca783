// Platform stand-in: JDBC on an in-memory H2 database made from schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DB {

    private static Connection connection;

    public static synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:openapi;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        }
        return connection;
    }

    public static boolean execute(DBRoute route, String sql, SqlParameter[] params) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i].value, params[i].type);
            }
            return statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For the host: runs a statement and returns its rows, each a value or, with more columns, a list. */
    public static List<Object> run(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            List<Object> values = new ArrayList<>();
            ResultSet resultSet = statement.execute() ? statement.getResultSet() : null;
            while (resultSet != null && resultSet.next()) {
                Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                values.add(row.length == 1 ? row[0] : Arrays.asList(row));
            }
            return values;
        }
    }
}
