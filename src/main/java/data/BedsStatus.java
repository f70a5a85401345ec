/*
 * Holds a bed's status, priority, site and zone as strings; showBedJSONMap builds it, with empty
 * strings for values it could not parse.
 */
package data;

public class BedsStatus {

    public String bed ;
    public String status ;
    public String priority;
    public String site_id;
    public String zone_id;

    public BedsStatus() {
    }

    public BedsStatus(String bed, String status,String priority, String site_id, String zone_id ){
        this.bed       = bed;
        this.status    = status;
        this.priority  = priority;
        this.site_id   = site_id;
        this.zone_id   = zone_id;
    }
}
