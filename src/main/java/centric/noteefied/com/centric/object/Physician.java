/*
 * Holds one physician record as Gson reads it from the web service, with each SerializedName
 * annotation binding a JSON key to its field, and toString gives a one-line label of name and
 * address.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

/**
 * The physician assigned to a patient's intake.
 */
public class Physician {
    /**
     * Both identifiers stay strings, as the JSON carries them; the annotations keep the JSON keys
     * fixed even if a field is later renamed.
     */
    @SerializedName("physicianId")
    private String physicianId;
    @SerializedName("physicianAddressId")
    private String physicianAddressId;
    /**
     * The name parts are kept separately, so any joining happens in toString or in callers.
     */
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("middlename")
    private String middlename;
    @SerializedName("address")
    private String address;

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

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Joins first, middle and last name with single spaces and puts the address after a comma;
        // for example Ann, B and Lee at 5 Main St give "Ann B Lee, 5 Main St".
        return firstname + " " + middlename + " " + lastname + ", " + address;
    }
}
