/*
 * Holds a posted physician order as sixteen plain Strings, each with a getter and setter. There
 * are no annotations and no Serializable here. Values are stored as given, and a field never set
 * stays null.
 */
package centric.noteefied.com.centric.object;

public class PostedPhysicianOrder {
    /**
     * physicianOrderId and orderId are separate ids with their own accessor pairs. The field
     * typeOfOder is reached through getTypeOfOrder and setTypeOfOrder, so code that maps by field
     * name, such as Gson, sees the name typeOfOder.
     */
    private String physicianOrderId, orderId,discipline1SignDate,orderTime, discipline1SignBy, discipline, orderReadBack, goals, orders, reason,typeOfOder,agencyId,userId,pin;

    private String orderDate, physician;

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * pin is stored as passed in, next to agencyId and userId, with no conversion.
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * The sign date and the signer are separate strings, and nothing here requires one to be set
     * when the other is.
     */
    public String getDiscipline1SignDate() {
        return discipline1SignDate;
    }

    public void setDiscipline1SignDate(String discipline1SignDate) {
        this.discipline1SignDate = discipline1SignDate;
    }

    public String getDiscipline1SignBy() {
        return discipline1SignBy;
    }

    public void setDiscipline1SignBy(String discipline1SignBy) {
        this.discipline1SignBy = discipline1SignBy;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getOrderReadBack() {
        return orderReadBack;
    }

    public void setOrderReadBack(String orderReadBack) {
        this.orderReadBack = orderReadBack;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * The accessor spells Order in full while the field it returns is typeOfOder.
     */
    public String getTypeOfOrder() {
        return typeOfOder;
    }

    public void setTypeOfOrder(String typeOfOder) {
        this.typeOfOder = typeOfOder;
    }

    public String getPhysician() {
        return physician;
    }

    public void setPhysician(String physician) {
        this.physician = physician;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPhysicianOrderId() {
        return physicianOrderId;
    }

    public void setPhysicianOrderId(String physicianOrderId) {
        this.physicianOrderId = physicianOrderId;
    }
}
