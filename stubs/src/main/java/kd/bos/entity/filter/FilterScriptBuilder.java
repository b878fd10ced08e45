// Stand-in for the Kingdee platform type kd.bos.entity.filter.FilterScriptBuilder: turns a filter into a formula script.
package kd.bos.entity.filter;

public class FilterScriptBuilder {

    /** The rows as one script (element 0) over variables named by the field names, joined with AND. */
    public String[] buildFilterScript(FilterObject filterObject) {
        StringBuilder script = new StringBuilder();
        for (FilterRow row : filterObject.getFilterRows()) {
            script.append(script.length() == 0 ? "" : " && ")
                    .append(row.getCompareType().toScript(row.getFilterField().getFieldName(), row.getValue()));
        }
        return new String[] {script.length() == 0 ? "true" : script.toString()};
    }
}
