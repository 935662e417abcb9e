/*
 * Collects the eleven text inputs of a physician order on top of what WebServiceVar carries. Each
 * field starts null and gets its value only through its setter, with no checks or conversion.
 */
package centric.noteefied.com.centric.object;

public class PhysicianOrderParams extends WebServiceVar {
    private String physicianId, physicianAddressId, disciplineId1, disciplineId2, orderDate, orderTime, typeOfOrderText, reasons
    ,physicianOrders,goal,orderReadBack;

    public String getPhysicianId() {
        return physicianId;
    }

    public void setPhysicianId(String physicianId) {
        this.physicianId = physicianId;
    }

    public String getPhysicianAddressId() {
        return physicianAddressId;
    }

    public void setPhysicianAddressId(String physicianAddressId) {
        this.physicianAddressId = physicianAddressId;
    }

    /**
     * The two discipline ids sit in separate numbered fields, each with its own accessor pair, so
     * there is no count or list of disciplines.
     */
    public String getDisciplineId1() {
        return disciplineId1;
    }

    public void setDisciplineId1(String disciplineId1) {
        this.disciplineId1 = disciplineId1;
    }

    public String getDisciplineId2() {
        return disciplineId2;
    }

    public void setDisciplineId2(String disciplineId2) {
        this.disciplineId2 = disciplineId2;
    }

    /**
     * Date and time are stored as separate strings in whatever format the caller supplies; nothing
     * here combines or parses them.
     */
    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getTypeOfOrderText() {
        return typeOfOrderText;
    }

    public void setTypeOfOrderText(String typeOfOrderText) {
        this.typeOfOrderText = typeOfOrderText;
    }

    public String getReasons() {
        return reasons;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    public String getPhysicianOrders() {
        return physicianOrders;
    }

    public void setPhysicianOrders(String physicianOrders) {
        this.physicianOrders = physicianOrders;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getOrderReadBack() {
        return orderReadBack;
    }

    public void setOrderReadBack(String orderReadBack) {
        this.orderReadBack = orderReadBack;
    }
}
