/*
 * Input for keyword calls, holding qaId and the keyword text alongside the inherited id and delete
 * ids.
 */
package kd.ssc.smartcs.parameter;

/**
 * 关键词入参
 */
public class KeywordsParameter extends AbstractAIMetaParameter {
    private Long qaId;
    private String keyword;

    public Long getQaId() {
        return qaId;
    }

    public void setQaId(Long qaId) {
        this.qaId = qaId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
