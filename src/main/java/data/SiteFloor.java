package data;

/**
 * One floor of a site, as the login answer lists it in floors_pe.
 */
public class SiteFloor {
    public int site_id;
    public String site_name;
    /**
     * floor_id is text, while site_id and zone_id are numbers.
     */
    public String floor_id;
    public int zone_id;
    public String zone_name;

    public SiteFloor(int site_id, String site_name, String floor_id, int zone_id, String zone_name) {
        this.site_id = site_id;
        this.site_name = site_name;
        this.floor_id = floor_id;
        this.zone_id = zone_id;
        this.zone_name = zone_name;
    }
}
