/*
 * Holds one bed alert as public strings (kind, status, priority, bed, site, zone);
 * showAlertJSONMap fills it, leaving unread fields as empty strings.
 */
package data;

public class BedsAlert {

    public String alert ;
    public String status ;
    public String priority;
    public String bed;
    public String site_id;
    public String zone_id;

    public BedsAlert() {
    }

    public BedsAlert(String alert , String status , String priority , String bed, String site_id, String zone_id ){
        this.alert     = alert;
        this.status    = status;
        this.priority  = priority;
        this.bed = bed;
        this.site_id= site_id;
        this.zone_id=zone_id;
    }
}
