// Stand-in for the Kingdee platform type kd.bos.db.tx.TX: transactions on the store's connection of this thread.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.Store;

/**
 * {@code required} starts a transaction or joins the running one. {@code requiresNew} inside a running transaction
 * opens a savepoint of it: its rollback undoes only its own work, its commit waits for the outer one.
 */
public class TX {
    private static final ThreadLocal<TXHandle> ROOT = new ThreadLocal<>();

    public static TXHandle required(String name) {
        return begin(false);
    }

    public static TXHandle requiresNew(String name) {
        return begin(true);
    }

    public static TXHandle requiresNew() {
        return begin(true);
    }

    private static TXHandle begin(boolean savepoint) {
        TXHandle root = ROOT.get();
        try {
            Connection connection = Store.connection();
            if (root == null) {
                connection.setAutoCommit(false);
                root = new TXHandle(null, null);
                ROOT.set(root);
                return root;
            }
            return new TXHandle(root, savepoint ? connection.setSavepoint() : null);
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("TX.begin", e.getMessage()));
        }
    }

    static void end() {
        ROOT.remove();
    }
}
