/*
 * Pairs a Dialog with a type ID and a group ID. All three fields are public, and the IDs also have
 * setters, while the dialog has only a getter.
 */
package mwg.protowellness;

import android.app.Dialog;

public class SystemAlertMsg {
    public int type_id;
    public int group_id;
    public Dialog system_alert_dialog;

    /**
     * Stores the arguments as given, without checks.
     */
    public SystemAlertMsg(Dialog system_alert_dialog,int type_id,int group_id){
        this.system_alert_dialog=system_alert_dialog;
        this.type_id=type_id;
        this.group_id=group_id;
    }
    public void setType_id(int type_id){
        this.type_id=type_id;
    }

    public int getType_id(){
        return this.type_id;
    }
    public void setGroup_id(int group_id){
        this.group_id=group_id;
    }

    public int getGroup_id(){
        return this.group_id;
    }
    public Dialog getSystem_alert_dialog(){
        return this.system_alert_dialog;
    }
}
