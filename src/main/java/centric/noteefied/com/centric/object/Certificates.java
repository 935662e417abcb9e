/*
 * A plain holder of four string fields with a getter and setter for each; expirationDate is kept
 * as text and not parsed here.
 */
package centric.noteefied.com.centric.object;

/**
 * A licence or certificate of the user.
 */
public class Certificates {
    private String id;
    private String description;
    private String expirationDate;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
