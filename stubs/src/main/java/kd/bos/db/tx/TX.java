// Stand-in for the Kingdee platform type kd.bos.db.tx.TX: transactions on the store's connection of this thread.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.Store;

/** Each handle starts a transaction or, nested, joins the running one. */
public class TX {
    private static final ThreadLocal<TXHandle> ROOT = new ThreadLocal<>();

    public static TXHandle required(String name) {
        return begin();
    }

    public static TXHandle requiresNew(String name) {
        return begin();
    }

    public static TXHandle requiresNew() {
        return begin();
    }

    private static TXHandle begin() {
        TXHandle root = ROOT.get();
        try {
            Connection connection = Store.connection();
            if (root == null) {
                connection.setAutoCommit(false);
                root = new TXHandle(null);
                ROOT.set(root);
                return root;
            }
            return new TXHandle(root);
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("TX.begin", e.getMessage()));
        }
    }

    static void end() {
        ROOT.remove();
    }
}
