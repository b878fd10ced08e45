/*
 * Mutable result of a smart-insight check. It holds a status string, a pass flag, error text and a
 * score. The pass flag defaults to false, and the boxed score stays null until it is set.
 */
package kd.ssc.task.dto.approve;

/**
 * 智能洞察结果
 */
public class DecisionResult {
    /**状态，IDISchemaStatusEnum*/
    private String status;
    /**是否通过*/
    private boolean sucess;
    /**错误信息*/
    private String errorInfo;
    /**得分*/
    private Long score;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSucess() {
        return sucess;
    }

    public void setSucess(boolean sucess) {
        this.sucess = sucess;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }
}
