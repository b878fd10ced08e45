// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterScriptBuilder: turns a filter into a formula script.
package kd.bos.entity.filter;

public class FilterScriptBuilder {

    public String[] buildFilterScript(FilterObject filterObject) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
