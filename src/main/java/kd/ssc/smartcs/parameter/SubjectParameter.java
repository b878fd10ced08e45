/*
 * Input for knowledge subject calls, holding an area id, a name and a number next to the inherited
 * ids. OperationEnum sends subjects to the category paths.
 */
package kd.ssc.smartcs.parameter;

/**
 * 知识主题入参
 */
public class SubjectParameter extends AbstractAIMetaParameter {
    private Long areaId;
    private String name;
    private String number;

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
