/*
 * Checks that a ServiceResult's success is derived from its code: succeed gives 200, and fail
 * gives 500 with the failure message. toApiResult carries success, error code, message and data
 * over to an ApiResult.
 */
package kd.ssc.mircoservice.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.entity.api.ApiResult;
import kd.ssc.SscTestBase;

/** A microservice's answer; success follows the code. */
public class ServiceResultTest extends SscTestBase {

    @Test
    public void successFollowsTheCodeAndReachesTheApiResult() {
        ServiceResult<String> ok = ServiceResult.succeed("payload");
        assertTrue(ok.getSuccess());
        assertEquals("200", ok.getCode());
        ApiResult okApi = ok.toApiResult();
        assertTrue(okApi.getSuccess());
        assertEquals("payload", okApi.getData());

        ServiceResult<String> failed = ServiceResult.fail();
        assertFalse(failed.getSuccess());
        assertEquals("500", failed.getCode());
        ApiResult failedApi = failed.toApiResult();
        assertFalse(failedApi.getSuccess());
        assertEquals("500", failedApi.getErrorCode());
        assertEquals("失败", failedApi.getMessage());
        // A failed result hands on no data.
        assertNull(failedApi.getData());

        // Setting code 200 makes a failed result successful again, so success is read from the
        // code and not kept on its own.
        failed.setCodeAndMessage("200", "done");
        assertTrue(failed.getSuccess());
        assertEquals("done", failed.getMessage());
        // BaseErrorCode.FAILURE supplies both the code 500 and the failure message in one call.
        ok.setCodeAndMessage(BaseErrorCode.FAILURE);
        assertFalse(ok.getSuccess());
        assertEquals("500", ok.getCode());
        assertEquals("失败", ok.getMessage());
    }
}
