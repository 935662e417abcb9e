/*
 * Holds an instructions text and four ids, visitId, visitPlanId, visitPathwayQId and
 * visitPathwayId, as plain Strings with getter and setter pairs. Each value stays null until set,
 * and nothing here checks that the ids relate to one another.
 */
package centric.noteefied.com.centric.object;

public class Questions {
    private String instructions, visitId, visitPlanId, visitPathwayQId, visitPathwayId;

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getVisitPathwayQId() {
        return visitPathwayQId;
    }

    public void setVisitPathwayQId(String visitPathwayQId) {
        this.visitPathwayQId = visitPathwayQId;
    }

    public String getVisitPathwayId() {
        return visitPathwayId;
    }

    public void setVisitPathwayId(String visitPathwayId) {
        this.visitPathwayId = visitPathwayId;
    }


}
