/*
 * Input for knowledge question calls: the area and subject ids, qaId, a keyword, the answer text,
 * the question wordings, an optional link card and attachments. QuestionFactory hands it to
 * QuestionProduct, and it is serialized whole into the call log.
 */
package kd.ssc.smartcs.parameter;

import java.util.List;
import java.util.Map;

/**
 * 知识问题入参
 */
public class QuestionParameter extends AbstractAIMetaParameter {
    private Long areaId;
    private Long subjectId;
    private Long qaId;
    private String keyword;
    private String answer;
    /**
     * The question texts, stored by reference.
     */
    private List<String> questions;
    /**
     * A primitive boolean, so an unset flag reads as false rather than null, unlike the boxed ids.
     */
    private boolean enableLinkCard;
    /**
     * linkName and linkAddress are plain fields with no check tied to enableLinkCard.
     */
    private String linkName;
    private String linkAddress;
    /**
     * Maps Long keys to lists of strings; the map is stored as given.
     */
    private Map<Long, List<String>> attachments;

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    public boolean isEnableLinkCard() {
        return enableLinkCard;
    }

    public void setEnableLinkCard(boolean enableLinkCard) {
        this.enableLinkCard = enableLinkCard;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public Map<Long, List<String>> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<Long, List<String>> attachments) {
        this.attachments = attachments;
    }
}
