package kd.ssc.task.face;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * @Description : 流程引擎外观接口
 */
public interface TaskFacade {

    /**
     * 获取工作流的页面地址
     *
     * @param processID  工作流processID
     * @param handlerID  处理ID
     * @param embed      是否嵌入
     * @return 嵌入到外部页面的地址
     */
    String getEmbedViewUrl(String processID, String handlerID, boolean embed);

    /**
     * 真实审批调用工作流 调用审批模块的
     *
     * @param jobID            工作流的jobID
     * @param handlerID        处理ID
     * @param isPass           是否通过
     * @param messages         审批处理意见
     * @param bizData          当前单据的dataEntity
     * @param decision         审批决策
     * @param decisionValue    审批决策值
     * @param isTaskAdministor 是否任务管理员
     * @param subView          审批界面
     * @return                 是否成功
     * @throws Exception       异常
     */
    boolean approve(long jobID, String handlerID, boolean isPass, String messages, DynamicObject bizData,
                    int decision, String decisionValue, boolean isTaskAdministor, IFormView subView) throws Exception;

    default boolean approve(long jobID, String handlerID, boolean isPass, String messages, DynamicObject bizData,
                    int decision, String decisionValue, boolean isTaskAdministor, IFormView subView, Map<String,Object> paramMap) throws Exception {
        return false;
    }

    /**
     * 调用审批模块进行审批
     *
     * @param jobID            工作流的任务ID
     * @param isPass           是否通过
     * @param messages         审批意见
     * @param decision         审批决策
     * @param decisionValue    审批决策值
     * @param paramMap         参数
     * @return                 是否成功
     * @throws Exception       异常
     */
    default boolean approve(long jobID, boolean isPass, String messages, int decision,
                            String decisionValue, Map<String,Object> paramMap) throws Exception {
        return false;
    }

    /**
     * 嵌入单据进行审批的方法
     *
     * @param jobID            工作流的任务ID
     * @param handlerID        处理ID
     * @param needAccept       是否需要接受
     * @param messages         审批处理意见
     * @param extBizData       当前单据的dataEntity
     * @param timeOut          审批超时时间（正常马上执行的审批任务传)
     * @param workItemName     工作流处理节点名称
     * @param needHiddenButton 是否需要隐藏按钮
     * @param formView         审批界面
     * @return                 是否成功
     * @throws RemoteException 远程异常
     */
    boolean embedApprove(long jobID, String handlerID, boolean needAccept, String messages, DynamicObject extBizData,
                         int timeOut, String workItemName, boolean needHiddenButton, IFormView formView) throws RemoteException;

    /**
     * 工作流流水线操作：工作完成
     *
     * @param processID        processID
     * @param handlerID        处理ID
     * @param comment          操作意见
     * @return 是否成功
     */
    boolean workDone(String processID, BigInteger handlerID, String comment);

    /**
     * 工作流流水线操作：工作回退
     *
     * @param handlerID        工作流的任务ID
     * @param backNodes        回退节点的任务ID
     * @param comment          操作意见
     * @param timeOut          审批超时时间（正常马上执行的审批任务传)
     * @param backType         回退类型
     * @return                 是否成功
     */
    boolean flowBack(BigInteger handlerID, String backNodes, String comment, int timeOut, int backType);

    /**
     * 工作流流水线操作：工作流终止
     *
     * @param handlerID        handlerID
     * @param backNodes        回退到的节点
     * @param comment          操作意见
     * @return                 是否成功
     */
    boolean discard(BigInteger handlerID, String backNodes, String comment);

    /**
     * 工作流流水线保持操作
     *
     * @param handlerID        handlerID
     * @param backNodes        回退的节点
     * @param comment          操作意见
     * @param keepWay          保持方式
     * @return                 是否成功
     */
    boolean pause(BigInteger handlerID, String backNodes, String comment, String keepWay);

    /**
     * 获取审批意见
     *
     * @param jobID            工作流任务ID
     * @param workItemKey      工作流审批节点
     * @param bizBillId        业务单据主键
     * @return String          露任务屏幕所需要的审批信息（图片、html、xml等可直接露在页面）
     * @throws Exception       异常
     */
    String getApprovalOpinion(String jobID, String workItemKey, long bizBillId) throws Exception;

    /**
     * 获取单据的附件
     *
     * @param params 参数
     * @return java.util.Map ：key附件的Id  value 附件的值
     */
    Map getAttachment(Map<String, Object> params);

    /**
     * 同步附件到外系统
     *
     * @param operation：操作
     * @param bizBillId：业务单据主键
     * @param bindBill：绑定的单据名称
     * @param attachMap：附件信息
     */
    void synAttachmentToExternal(String operation, long bizBillId, String bindBill, Map<String,Object> attachMap);

    /**
     * 调用工作流变更指定经办人
     *
     * @param handlerId                  工作流jobid
     * @param opUserID                   操作用户
     * @param toUserID                   指定经办人
     * @throws Exception                 异常
     */
    void updateAssignmentPerformer(Long handlerId, String opUserID, long toUserID) throws Exception;

    /**
     * 根据任务的JobID获取嵌入到单据的工作流IFrame的URL
     * @param handlerId：任务id
     * @param direction  工作流走向
     * @return  返回URL
     */
    String getEmbedWFUrl(Long handlerId,boolean direction);
}
