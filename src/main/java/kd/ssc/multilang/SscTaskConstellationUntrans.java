/*
 * Holds fixed Chinese text labels as public string constants for field types, panel kinds, yes and
 * no answers, a length label, an empty-data message, a flow-number label and an import template
 * file name; the class has no methods or state.
 */
package kd.ssc.multilang;

/**
 * 共享星座处理所用的文本常量
 */
public class SscTaskConstellationUntrans {
    
    /**
     * text 单行文本
     */
    public static final String TEXT="单行文本";
    public static final String INTEGER="整数";
    public static final String DECIMAL="小数";
    //多行文本
    public static final String TEXTAREA="多行文本";
    //长文本，blob
    public static final String LARGETEXT="大文本(blob)";
    public static final String DATE="日期";
    public static final String DATETIME="日期+时间";
    public static final String BASEDATA="基础资料";
    public static final String CHECKBOX="布尔";
    public static final String ASSISTANT="辅助资料";
    public static final String COMBO="下拉列表";
    public static final String ORG="组织";
    public static final String CUSTOMER="客户";
    public static final String SUPPLIER="供应商";
    public static final String MATERIEL="物料";
    public static final String CURRENCY="币别";
    public static final String USER="用户";
    public static final String AMOUNT="金额";
    public static final String PANEL_ENTRY="分录面板";
    public static final String PANEL_GENERAL="普通面板";
    
    
    /**
     * Chinese yes and no labels, kept apart from CHECKBOX, which names the boolean field type
     * itself.
     */
    public static final String YES="是";
    public static final String NO="否";
    public static final String LENGTH="长度";
    public static final String NO_DATA="无数据";
    public static final String FLOW_NUMBER="服务流程编码";
    
    /**
     * The value already ends with the .xlsx extension, so callers need not append one.
     */
    public static final String IMPORT_TEMPLATE_XLSX="工单导入字段模板.xlsx";


}
