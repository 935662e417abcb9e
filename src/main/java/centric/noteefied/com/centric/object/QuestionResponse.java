/*
 * Carries one question of a clinical pathway visit together with the answer given and the audit
 * fields recording who created it and who last changed it, with which app and when; every value,
 * dates included, is a plain string, so no format is checked here.
 */
package centric.noteefied.com.centric.object;

/**
 * A clinical pathway question and its response.
 */
public class QuestionResponse {
    /**
     * The two identifiers link this answer record to the question it answers; neither is generated
     * or checked here.
     */
    private String visitPathRId;
    private String visitPathwayQId;
    private String question;
    private String response;
    /**
     * The creation and update details pass through as the strings received or set, so their date
     * format is whatever the source supplies.
     */
    private String createDate;
    private String createUserId;
    private String lastUpdateAppName;
    private String lastUpdateDate;
    private String lastUpdateUserId;

    public void setVisitPathRId(String visitPathRId) {
        this.visitPathRId = visitPathRId;
    }

    public String getVisitPathwayQId() {
        return visitPathwayQId;
    }

    public void setVisitPathwayQId(String visitPathwayQId) {
        this.visitPathwayQId = visitPathwayQId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getLastUpdateAppName() {
        return lastUpdateAppName;
    }

    public void setLastUpdateAppName(String lastUpdateAppName) {
        this.lastUpdateAppName = lastUpdateAppName;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public void setLastUpdateUserId(String lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }
}
