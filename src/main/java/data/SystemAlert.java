package data;

/**
 * One parsed system alert from showAlertJSONSystem; every field stays a string.
 */
public class SystemAlert {
    public String system_alert;
    public String status;
    public String group_id;

    /**
     * Stores the three strings as given. Nothing is parsed or checked here.
     */
    public SystemAlert(String system_alert, String status, String group_id) {
        this.system_alert = system_alert;
        this.status = status;
        this.group_id = group_id;
    }
}
