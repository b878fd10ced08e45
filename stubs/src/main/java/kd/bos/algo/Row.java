// Stand-in for the Kingdee platform type kd.bos.algo.Row: a row of a DataSet.
package kd.bos.algo;

public interface Row {
    String getString(String column);

    Long getLong(String column);
}
