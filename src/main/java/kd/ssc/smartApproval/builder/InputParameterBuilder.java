/*
 * Turns one task's row in task_approval_tempdata into an InputParameter for the smart-approval
 * prediction. One query fetches the columns in SELECT_PROP, and each column is copied into its
 * field, with decimals narrowed to Float and text turned into lists.
 */
package kd.ssc.smartApproval.builder;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.smartApproval.pojo.InputParameter;

/**
 * 由任务的智能审核数据构造预测入参
 */
public class InputParameterBuilder {

    /**
     * Every column read from the returned row must be listed here, since the row holds only the
     * listed properties. Adding a feature means extending both this list and the copy code.
     */
    private static final String SELECT_PROP = "taskid,fbilltypeid,forgid,fsscid,fimageok,fcreatorid,fcreatetime," +
            "frecordtype,fmoney,ffeetype,fisneedimage,fcreditlevel,fcreditvalue,fuser,funqualifiedtotalnum," +
            "fyzjimported,forgpatternid,fispurchase,fissale,fisinventory,fisaccounting,fcreatetime_org,fisbizorg," +
            "fgender,fusertype,fcreatetime_user,fstate,withdrawal,breakrule,operation,fruleresult";

    /**
     * @return 任务的预测入参（取自任务在 task_approval_tempdata 中的数据），没有数据时为null
     */
    public InputParameter buildSingleParameter(long taskId) {
        // Fetches a single row by task id. When there is no row the method returns null, not a
        // parameter with empty fields.
        DynamicObject row = QueryServiceHelper.queryOne("task_approval_tempdata", SELECT_PROP,
                new QFilter("taskid", "=", taskId).toArray());
        if (row == null) {
            return null;
        }
        InputParameter parameter = new InputParameter();
        // Taken from the argument rather than the taskid column, which the filter has already
        // matched to it.
        parameter.setFid(taskId);
        parameter.setFbilltypeid(row.getString("fbilltypeid"));
        parameter.setForgid(row.getString("forgid"));
        parameter.setFsscid(row.getString("fsscid"));
        parameter.setFimageok(row.getString("fimageok"));
        parameter.setFcreatorid(row.getString("fcreatorid"));
        parameter.setFrecordtype(row.getString("frecordtype"));
        parameter.setFfeetype(row.getString("ffeetype"));
        parameter.setFisneedimage(row.getString("fisneedimage"));
        parameter.setFcreditlevel(row.getString("fcreditlevel"));
        // The one count read as a long; the other scalar features stay strings as stored.
        parameter.setFunqualifiedtotalnum(row.getLong("funqualifiedtotalnum"));
        parameter.setFuser(row.getString("fuser"));
        parameter.setFyzjimported(row.getString("fyzjimported"));
        parameter.setForgpatternid(row.getString("forgpatternid"));
        parameter.setFispurchase(row.getString("fispurchase"));
        parameter.setFissale(row.getString("fissale"));
        parameter.setFisinventory(row.getString("fisinventory"));
        parameter.setFisaccounting(row.getString("fisaccounting"));
        parameter.setFisbizorg(row.getString("fisbizorg"));
        parameter.setFgender(row.getString("fgender"));
        parameter.setFusertype(row.getString("fusertype"));
        // Narrowed to Float through toFloat, which keeps null as null.
        parameter.setFmoney(toFloat(row.getBigDecimal("fmoney")));
        parameter.setFcreditvalue(toFloat(row.getBigDecimal("fcreditvalue")));
        parameter.setFcreatetime(row.getDate("fcreatetime"));
        parameter.setFcreatetime_org(row.getDate("fcreatetime_org"));
        parameter.setFcreatetime_user(row.getDate("fcreatetime_user"));
        parameter.setFruleresult(row.getString("fruleresult"));
        parameter.setFstate(row.getString("fstate"));
        // Both columns hold JSON array text, parsed by fastjson into string lists.
        parameter.setWithdrawal(JSONObject.parseArray(row.getString("withdrawal"), String.class));
        parameter.setBreakrule(JSONObject.parseArray(row.getString("breakrule"), String.class));
        String operation = row.getString("operation");
        // operation holds one plain value, not an array. A non-blank value A becomes the
        // one-element list [A], and blank or null gives an empty list; both kinds of list are
        // immutable.
        List<String> operations = StringUtils.isNotBlank(operation) ? Collections.singletonList(operation)
                : Collections.<String>emptyList();
        parameter.setOperation(operations);
        return parameter;
    }

    /**
     * A float keeps about seven significant digits, so 12345678.91 becomes 1.2345679E7, while 12.5
     * converts exactly.
     */
    private static Float toFloat(BigDecimal value) {
        return value == null ? null : value.floatValue();
    }
}
