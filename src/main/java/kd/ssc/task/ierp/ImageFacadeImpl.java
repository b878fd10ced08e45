/*
 * Forwards rescan and cancel-rescan requests to the platform image helpers and turns the result
 * string each helper returns into either a quiet return or a business exception. Both methods pass
 * that string to analyzeResult, which throws for the not-exist, fail and default outcomes, so
 * callers see success only by the absence of an exception.
 */
package kd.ssc.task.ierp;

import java.math.BigInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.image.ImageServiceHelper;
import kd.bos.servicehelper.image.ImageServiceNewHelper;
import kd.ssc.enums.WsscConsts;
import kd.ssc.task.face.ImageFacade;

/**
 * 影像服务实现类
 *
 */
public class ImageFacadeImpl implements ImageFacade {

    @Override
    public void imageRescan(String imageNumber, String billid, String operatorid, String operation) throws Exception {
        // Arguments are reordered for the helper: operation comes before operatorid, followed by a
        // trailing 0.
        String message = ImageServiceNewHelper.imageRescan(imageNumber, operation, operatorid, 0);
        analyzeResult(message);
    }

    @Override
    public void cancelReScan(String imageNumber, String billid, String operatorid, String operation) throws Exception {
        String message = ImageServiceHelper.cancelRescan(imageNumber, operation, operatorid);
        analyzeResult(message);
    }

    @Override
    public String viewPhoto(BigInteger jobID, String handlerID, boolean allowRescan) {
        return null;
    }

    @Override
    public boolean isImageReady(String extendERPId, String barCodeID) {
        return false;
    }

    /**
     * 解析调用影像的webservice api 结果
     *
     * @param message 结果
     */
    private void analyzeResult(String message) {
        // judgeSuccess maps the raw message to an outcome; any outcome not listed below counts as
        // success and returns quietly.
        switch (WsscConsts.judgeSuccess(message)) {
            case NOT_EXIST:
                throw new KDBizException(ResManager.loadKDString("调用影像系统webservice提示影像编码不存在。", "ImageFacadeImpl_0", "ssc-task-common"));
            case FAIL:
                throw new KDBizException(ResManager.loadKDString("调用影像系统webservice提示失败(当前状态不允许执行此操作)。", "ImageFacadeImpl_1", "ssc-task-common"));
            case DEFAULT:
                // Only this case puts the raw message into the error text, through the %s
                // placeholder.
                throw new KDBizException(String.format(ResManager.loadKDString("调用影像系统失败，失败原因：%s。", "ImageFacadeImpl_2", "ssc-task-common"), message));
            default:
                return ;
        }
    }
}
