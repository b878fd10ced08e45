// Stand-in for the Kingdee platform type kd.bos.algo.DataSet: rows of a query, iterated once.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    /** Whether a row is left; does not consume it. */
    boolean hasNext();

    boolean isEmpty();

    /** The number of (distinct) non-null values of the column. */
    int count(String field, boolean distinct);

    void close();
}
