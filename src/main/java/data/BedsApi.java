/*
 * Holds one bed record as strings, including the resident and x and y map position kept as text;
 * showBedsApiJSON builds one per JSON array element.
 */
package data;

public class BedsApi {

    public String id;
    public String resident;
    public String x;
    public String y;
    public String status ;
    public String priority;
    public String siteId;
    public String zoneId;

    public BedsApi() {
    }

    public BedsApi(String id, String resident, String x, String y, String status,String priority,String siteId,String zoneId) {
        this.id = id;
        this.resident=resident;
        this.x=x;
        this.y=y;
        this.status    = status;
        this.priority  = priority;
        this.siteId    = siteId;
        this.zoneId    = zoneId;
    }
}
