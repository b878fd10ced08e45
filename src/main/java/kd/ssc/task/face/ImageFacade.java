package kd.ssc.task.face;

import java.math.BigInteger;

/**
 * 影像服务外观接口
 */
public interface ImageFacade {

    /**
     * 影像退扫
     */
    void imageRescan(String imageNumber, String billid, String operatorid, String operation) throws Exception;

    /**
     * 取消退扫
     */
    void cancelReScan(String imageNumber, String billid, String operatorid, String operation) throws Exception;

    /**
     * 查看影像
     */
    String viewPhoto(BigInteger jobID, String handlerID, boolean allowRescan);

    /**
     * 影像是否就绪
     */
    boolean isImageReady(String extendERPId, String barCodeID);
}
