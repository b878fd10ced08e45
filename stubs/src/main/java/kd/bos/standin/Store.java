// Stand-in machinery (no platform counterpart): the in-memory H2 store and the host's controls.
package kd.bos.standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/** One H2 database per JVM; each thread works on its own connection, auto-committing outside a transaction. */
public final class Store {
    private static final String URL = "jdbc:h2:mem:ssc;DB_CLOSE_DELAY=-1";
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000L);
    private static final ThreadLocal<Connection> CONNECTIONS = new ThreadLocal<>();
    private static volatile boolean booted;

    private Store() {
    }

    /** Creates the database and the tables of every metadata/*.json on the classpath, once per JVM. */
    public static void boot() {
        if (booted) {
            return;
        }
        synchronized (Store.class) {
            if (!booted) {
                Connection connection = open();
                try (Statement statement = connection.createStatement()) {
                    for (String ddl : Meta.ddl()) {
                        statement.execute(ddl);
                    }
                } catch (SQLException e) {
                    throw failure(e);
                }
                booted = true;
            }
        }
    }

    /** Deletes every row of every table; the schema stays. */
    public static void reset() {
        try (Statement statement = connection().createStatement()) {
            for (String table : Meta.tables()) {
                statement.execute("DELETE FROM " + table);
            }
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    /** Sets what RequestContext.get() returns: this user, tenant and account, a fresh trace id, IP 127.0.0.1. */
    public static void login(long userId, String tenantId, String accountId) {
        RequestContext.set(new RequestContext(userId, tenantId, accountId));
    }

    /** The connection of this thread (the one its current transaction uses). */
    public static Connection connection() {
        boot();
        return open();
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    private static Connection open() {
        Connection connection = CONNECTIONS.get();
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(URL);
            } catch (SQLException e) {
                throw failure(e);
            }
            CONNECTIONS.set(connection);
        }
        return connection;
    }

    static KDException failure(SQLException e) {
        return new KDException(e, new ErrorCode("ORM.sql", e.getMessage()));
    }
}
