/*
 * Plain data holder for one bed: every field starts null except resident, which starts as an empty
 * string.
 */
package mwg.protowellness;

//現在床頭台的各種現況
public class Beds {
	public Integer iid=null;
	public String resident="";
	public Float x=null;
	public Float y=null;
	public Integer status=null;
	public Integer priority=null;
	public Integer site_id=null;
	public Integer zone_id=null;
	public void setx(Float x){
		this.x=x;
	}
	public void sety(Float y){
		this.y=y;
	}
}
