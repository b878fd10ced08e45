// Stand-in for the Kingdee platform type kd.bos.db.tx.TXHandle: a handle on a transaction; close() commits or rolls back.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.Store;

public class TXHandle implements AutoCloseable {
    private final TXHandle root;
    private boolean rollback;
    private boolean closed;

    /** @param root the outermost handle, which this one joins; null for the outermost itself */
    TXHandle(TXHandle root) {
        this.root = root;
    }

    /** Marks the whole transaction for rollback. */
    public void markRollback() {
        (root == null ? this : root).rollback = true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (root != null) {
            return;
        }
        Connection connection = Store.connection();
        try {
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
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("TX.close", e.getMessage()));
        }
    }
}
