/*
 * Pairs an Android Dialog with the integer bed id it concerns, so a shown alert can be traced back
 * to its bed.
 */
package mwg.protowellness;

import android.app.Dialog;

public class AlertMsg {
	public Dialog alert_dialog;
	public int bed_id;
	public AlertMsg(Dialog dialog,int bed_id){
		alert_dialog=dialog;
		this.bed_id=bed_id;
	}
	public void setBed_id(int bed_id){
		this.bed_id=bed_id;
	}
	public int getBed_id(){
		return bed_id;
	}
	public Dialog getAlert_dialog(){
		return alert_dialog;
	}
	
}
