/*
 * Records a failure as a pending exception record. It validates the DTO, converts it to an
 * ExceptionDO, marks the status failed and upserts it.
 */
package kd.ssc.exception.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.exception.domain.ExceptionDO;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.CompensateStatusEnum;

/**
 * 异常记录处理工具类
 */
public class ExceptionHandlerUtil {

    private static final Log log = LogFactory.getLog(ExceptionHandlerUtil.class);

    /**
     * 按单据、单据类型、异常类型插入或更新异常记录(task_exceptionrecord)，状态为补偿失败(待补偿)；
     * 缺少这三项的记录不写。记录失败只记日志，不影响调用方对原异常的处理。
     */
    public static void handleException(ExceptionDTO dto) {
        if (!ExceptionHelperUtil.isLegalDto(dto)) {
            log.warn("ExceptionHandlerUtil.handleException: incomplete exception record, not saved: " + dto);
            return;
        }
        try {
            ExceptionDO exceptionDo = dto.transform2Do();
            // The status is set on every save, so a record that was earlier compensated
            // successfully returns to failed when the same failure recurs.
            exceptionDo.setCompensateStatus(CompensateStatusEnum.FAILURE.getValue());
            exceptionDo.saveAndUpdate();
        } catch (Exception e) {
            log.error("ExceptionHandlerUtil.handleException: saving the exception record failed: " + dto, e);
        }
    }
}
