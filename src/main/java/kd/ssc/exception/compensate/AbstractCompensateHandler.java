/*
 * Template for replaying a failed step. exceptionCompensate parses the recorded request parameter
 * JSON and hands it to the subclass's compensate. It then updates the exception record through
 * ExceptionHelperUtil, as succeeded or, if an exception escaped, as failed.
 */
package kd.ssc.exception.compensate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.CompensateStatusEnum;
import kd.ssc.exception.util.ExceptionHelperUtil;

/**
 * 补偿处理模板：按记录的请求参数重做失败的步骤，成功或失败都更新异常记录并写历史
 */
public abstract class AbstractCompensateHandler implements CompensateHandler {

    private static final Log log = LogFactory.getLog(AbstractCompensateHandler.class);

    protected final ExceptionDTO dto;

    protected AbstractCompensateHandler(ExceptionDTO dto) {
        this.dto = dto;
    }

    @Override
    public boolean exceptionCompensate() {
        // Parse failures and subclass exceptions both end up in the catch block, where the failure
        // is logged and recorded and the caller gets false instead of the exception.
        try {
            compensate(JSON.parseObject(dto.getRequestParam()));
        } catch (Exception e) {
            log.error("AbstractCompensateHandler.exceptionCompensate: compensation failed: " + dto, e);
            ExceptionHelperUtil.updateTableAfterCompensateException(e, dto);
            return false;
        }
        // Success is recorded only when compensate returned normally.
        ExceptionHelperUtil.updateTableAfterCompensate(CompensateStatusEnum.SUCCESS, dto);
        return true;
    }

    /**
     * 重做失败的步骤，失败时抛出异常
     *
     * @param param 记录的请求参数(QueryParamUtil)
     */
    protected abstract void compensate(JSONObject param);
}
