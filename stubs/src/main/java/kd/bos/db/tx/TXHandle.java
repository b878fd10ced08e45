// Stand-in for the Kingdee platform type kd.bos.db.tx.TXHandle: a handle on a transaction; close() commits or rolls back.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.Store;

public class TXHandle implements AutoCloseable {
    private final TXHandle root;
    private final Savepoint savepoint;
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle root, Savepoint savepoint) {
        this.root = root;
        this.savepoint = savepoint;
    }

    public void markRollback() {
        rollback = true;
        if (root != null && savepoint == null) {
            root.rollback = true;
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        Connection connection = Store.connection();
        try {
            if (root == null) {
                TX.end();
                try {
                    if (rollback) {
                        connection.rollback();
                    } else {
                        connection.commit();
                    }
                } finally {
                    connection.setAutoCommit(true);
                }
            } else if (savepoint != null && rollback) {
                connection.rollback(savepoint);
            }
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("TX.close", e.getMessage()));
        }
    }
}
