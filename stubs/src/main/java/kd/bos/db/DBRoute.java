// Stand-in for the Kingdee platform type kd.bos.db.DBRoute: a database route; every route is the stand-in's store.
package kd.bos.db;

public class DBRoute {
    private static final DBRoute STORE = new DBRoute();

    public static DBRoute of(String name) {
        return STORE;
    }
}
