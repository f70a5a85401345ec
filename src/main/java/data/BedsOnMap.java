/*
 * Groups one SiteFloor with the Beds placed on it; the list is stored by reference, not copied, so
 * later changes to it show through here.
 */
package data;

import java.util.List;

import mwg.protowellness.Beds;

public class BedsOnMap {
    public SiteFloor obj_SiteFloor ;
    public List<Beds> list_Beds;

    public BedsOnMap(){

    }

    public BedsOnMap(SiteFloor obj_SiteFloor,List<Beds> list_Beds){
        this.obj_SiteFloor=obj_SiteFloor;
        this.list_Beds=list_Beds;
    }

    public void setobj_SiteFloor(SiteFloor obj_SiteFloor){
        this.obj_SiteFloor=obj_SiteFloor;
    }

    public void setlist_Beds(List<Beds> list_Beds){
        this.list_Beds=list_Beds;
    }
}
