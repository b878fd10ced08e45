/*
 * Carries the data for syncing one pulled bill: a business bill ID, a shared-center ID, a
 * bound-bill string and an application-condition ID. Every constructor and setter replaces null
 * with 0L or the empty string, so the getters never return null.
 */
package kd.ssc.task.dto;

/**
 * 同步拉单信息
 */
public class SynBailedOrgDTO {
    /**业务单据ID*/
    private Long bizBillId;
    /**共享中心id*/
    private Long sscid;
    /**绑定单据*/
    private String bindBill;
    /**申请条件ID*/
    private Long appCondId;

    /**
     * Delegates to the four-argument constructor, so every field starts at 0L or "".
     */
    public SynBailedOrgDTO(){
        this(0L, 0L, "", 0L);
    }

    /**
     * Passes 0L for appCondId.
     */
    public SynBailedOrgDTO(Long bizBillId,Long sscid,String bindBill){
        this(bizBillId, sscid, bindBill, 0L);
    }

    /**
     * For example, a null bindBill is stored as "" and a null sscid as 0L.
     */
    public SynBailedOrgDTO(Long bizBillId,Long sscid,String bindBill,Long appCondId){
        this.bizBillId = bizBillId == null ? 0L : bizBillId;
        this.sscid = sscid == null ? 0L : sscid;
        this.bindBill = bindBill == null ? "" : bindBill;
        this.appCondId = appCondId == null ? 0L : appCondId;

    }

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId == null ? 0L : bizBillId;
    }

    public Long getSscid() {
        return sscid;
    }

    public void setSscid(Long sscid) {
        this.sscid = sscid == null ? 0L : sscid;
    }

    public String getBindBill() {
        return bindBill;
    }

    public void setBindBill(String bindBill) {
        this.bindBill = bindBill == null ? "" : bindBill;
    }

    public Long getAppCondId() {
        return appCondId;
    }

    public void setAppCondId(Long appCondId) {
        this.appCondId = appCondId == null ? 0L : appCondId;
    }

    @Override
    public String toString() {
        // Wraps bindBill in single quotes.
        return "SynBailedOrgDTO{" +
                "bizBillId=" + bizBillId +
                ", sscid=" + sscid +
                ", bindBill='" + bindBill + '\'' +
                ", appCondId=" + appCondId +
                '}';
    }
}
