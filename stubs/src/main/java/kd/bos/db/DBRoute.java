// Stand-in for the Kingdee platform type kd.bos.db.DBRoute: a database route; every route is the stand-in's store.
package kd.bos.db;

public class DBRoute {
    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
