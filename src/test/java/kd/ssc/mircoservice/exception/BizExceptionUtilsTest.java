/*
 * Checks how BizExceptionUtils.handle writes an exception into a ServiceResult that started as a
 * success. A KDException's ErrorCode code and message are copied into the result. Any other
 * exception gives code 500 with the generic failure message, and in both cases success turns
 * false.
 */
package kd.ssc.mircoservice.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.ssc.SscTestBase;
import kd.ssc.mircoservice.result.ServiceResult;

/** Errors of a microservice become its result's code and message. */
public class BizExceptionUtilsTest extends SscTestBase {

    @Test
    public void kdExceptionKeepsItsCodeOtherErrorsFail() {
        ServiceResult<Object> known = ServiceResult.succeed(null);
        BizExceptionUtils.handle(new KDException(new ErrorCode("C1001", "No bill type")), known);
        assertFalse(known.getSuccess());
        assertEquals("C1001", known.getCode());
        assertEquals("No bill type", known.getMessage());

        ServiceResult<Object> unknown = ServiceResult.succeed(null);
        // The IllegalStateException's own message "boom" does not reach the result.
        BizExceptionUtils.handle(new IllegalStateException("boom"), unknown);
        assertFalse(unknown.getSuccess());
        assertEquals("500", unknown.getCode());
        assertEquals("失败", unknown.getMessage());
    }
}
