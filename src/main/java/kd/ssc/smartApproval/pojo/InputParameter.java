/*
 * Holds one task's features for the smart-approval prediction as a plain bean that
 * InputParameterBuilder fills from one task_approval_tempdata row. Every field is a reference
 * type, so an unset feature stays null rather than 0. The setters store values with no checks and
 * no copies.
 */
package kd.ssc.smartApproval.pojo;

import java.util.Date;
import java.util.List;

/**
 * 智能审核预测入参：一个任务的特征数据，字段同 task_approval_tempdata
 */
public class InputParameter {
    /**
     * The task id; the builder sets it from the requested task id, not from a column.
     */
    private Long fid;
    /**
     * The id features from here on are held as text, because the builder reads each one with
     * getString.
     */
    private String fbilltypeid;
    private String forgid;
    private String fsscid;
    private String fimageok;
    private String fcreatorid;
    private String frecordtype;
    private String ffeetype;
    private String fisneedimage;
    private String fcreditlevel;
    /**
     * The only whole-number feature; the builder fills it with getLong.
     */
    private Long funqualifiedtotalnum;
    private String fuser;
    private String fyzjimported;
    private String forgpatternid;
    private String fispurchase;
    private String fissale;
    private String fisinventory;
    private String fisaccounting;
    private String fisbizorg;
    private String fgender;
    private String fusertype;
    /**
     * Amounts arrive as Float narrowed from decimal columns, so large values lose digits beyond
     * about seven significant figures.
     */
    private Float fmoney;
    private Float fcreditvalue;
    /**
     * The three creation times are Date objects held by reference, so changing one after setting
     * it also changes this bean.
     */
    private Date fcreatetime;
    private Date fcreatetime_org;
    private Date fcreatetime_user;
    private String fruleresult;
    private String fstate;
    /**
     * withdrawal and breakrule come from JSON array text. operation, below, holds at most one
     * element when the builder fills it.
     */
    private List<String> withdrawal;
    private List<String> breakrule;
    private List<String> operation;

    public Long getFid() {
        return fid;
    }

    /**
     * Accepts null, which leaves the task id unset.
     */
    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getFbilltypeid() {
        return fbilltypeid;
    }

    public void setFbilltypeid(String fbilltypeid) {
        this.fbilltypeid = fbilltypeid;
    }

    public String getForgid() {
        return forgid;
    }

    public void setForgid(String forgid) {
        this.forgid = forgid;
    }

    public String getFsscid() {
        return fsscid;
    }

    public void setFsscid(String fsscid) {
        this.fsscid = fsscid;
    }

    public String getFimageok() {
        return fimageok;
    }

    public void setFimageok(String fimageok) {
        this.fimageok = fimageok;
    }

    public String getFcreatorid() {
        return fcreatorid;
    }

    public void setFcreatorid(String fcreatorid) {
        this.fcreatorid = fcreatorid;
    }

    public String getFrecordtype() {
        return frecordtype;
    }

    public void setFrecordtype(String frecordtype) {
        this.frecordtype = frecordtype;
    }

    public String getFfeetype() {
        return ffeetype;
    }

    public void setFfeetype(String ffeetype) {
        this.ffeetype = ffeetype;
    }

    public String getFisneedimage() {
        return fisneedimage;
    }

    public void setFisneedimage(String fisneedimage) {
        this.fisneedimage = fisneedimage;
    }

    public String getFcreditlevel() {
        return fcreditlevel;
    }

    public void setFcreditlevel(String fcreditlevel) {
        this.fcreditlevel = fcreditlevel;
    }

    public Long getFunqualifiedtotalnum() {
        return funqualifiedtotalnum;
    }

    /**
     * A null count stays null; nothing here turns it into 0.
     */
    public void setFunqualifiedtotalnum(Long funqualifiedtotalnum) {
        this.funqualifiedtotalnum = funqualifiedtotalnum;
    }

    public String getFuser() {
        return fuser;
    }

    public void setFuser(String fuser) {
        this.fuser = fuser;
    }

    public String getFyzjimported() {
        return fyzjimported;
    }

    public void setFyzjimported(String fyzjimported) {
        this.fyzjimported = fyzjimported;
    }

    public String getForgpatternid() {
        return forgpatternid;
    }

    public void setForgpatternid(String forgpatternid) {
        this.forgpatternid = forgpatternid;
    }

    public String getFispurchase() {
        return fispurchase;
    }

    public void setFispurchase(String fispurchase) {
        this.fispurchase = fispurchase;
    }

    public String getFissale() {
        return fissale;
    }

    public void setFissale(String fissale) {
        this.fissale = fissale;
    }

    public String getFisinventory() {
        return fisinventory;
    }

    public void setFisinventory(String fisinventory) {
        this.fisinventory = fisinventory;
    }

    public String getFisaccounting() {
        return fisaccounting;
    }

    public void setFisaccounting(String fisaccounting) {
        this.fisaccounting = fisaccounting;
    }

    public String getFisbizorg() {
        return fisbizorg;
    }

    public void setFisbizorg(String fisbizorg) {
        this.fisbizorg = fisbizorg;
    }

    public String getFgender() {
        return fgender;
    }

    public void setFgender(String fgender) {
        this.fgender = fgender;
    }

    public String getFusertype() {
        return fusertype;
    }

    public void setFusertype(String fusertype) {
        this.fusertype = fusertype;
    }

    public Float getFmoney() {
        return fmoney;
    }

    /**
     * Stores the given Float as is, null included.
     */
    public void setFmoney(Float fmoney) {
        this.fmoney = fmoney;
    }

    public Float getFcreditvalue() {
        return fcreditvalue;
    }

    public void setFcreditvalue(Float fcreditvalue) {
        this.fcreditvalue = fcreditvalue;
    }

    public Date getFcreatetime() {
        return fcreatetime;
    }

    public void setFcreatetime(Date fcreatetime) {
        this.fcreatetime = fcreatetime;
    }

    public Date getFcreatetime_org() {
        return fcreatetime_org;
    }

    public void setFcreatetime_org(Date fcreatetime_org) {
        this.fcreatetime_org = fcreatetime_org;
    }

    public Date getFcreatetime_user() {
        return fcreatetime_user;
    }

    public void setFcreatetime_user(Date fcreatetime_user) {
        this.fcreatetime_user = fcreatetime_user;
    }

    public String getFruleresult() {
        return fruleresult;
    }

    public void setFruleresult(String fruleresult) {
        this.fruleresult = fruleresult;
    }

    public String getFstate() {
        return fstate;
    }

    public void setFstate(String fstate) {
        this.fstate = fstate;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this bean.
     */
    public List<String> getWithdrawal() {
        return withdrawal;
    }

    /**
     * Stores the caller's list as is; the builder passes the list fastjson produced.
     */
    public void setWithdrawal(List<String> withdrawal) {
        this.withdrawal = withdrawal;
    }

    public List<String> getBreakrule() {
        return breakrule;
    }

    public void setBreakrule(List<String> breakrule) {
        this.breakrule = breakrule;
    }

    public List<String> getOperation() {
        // When InputParameterBuilder fills this list it is immutable, so calling add or remove on
        // it throws UnsupportedOperationException.
        return operation;
    }

    /**
     * Stores the reference without copying.
     */
    public void setOperation(List<String> operation) {
        this.operation = operation;
    }
}
