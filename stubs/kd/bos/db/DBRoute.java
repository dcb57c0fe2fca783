// Platform stand-in: the route to a database; here every route leads to one H2 database.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute basedata = new DBRoute();
}
