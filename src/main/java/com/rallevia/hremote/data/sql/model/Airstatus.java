/*
 * Holds a state record of on/off, temperature, mode, speed, swing and direction values, all kept
 * as strings under dbName "airstatus" and linked to a user remote by uid.
 */
package com.rallevia.hremote.data.sql.model;

public class Airstatus extends Base {
    public String onoff;
    public String temperature;
    public String mode;
    public String speed;
    public String swing;
    public String direction;
    public int uid;  //userremote id
    
    public Airstatus() {
       dbName = "airstatus";
    }
    
    /**
     * Builds the copy through the constructor rather than super.clone(), so dbName comes from the
     * constructor; a field added to the class must also be copied here.
     */
    public Airstatus clone() {
        Airstatus airstatus = new Airstatus();
        airstatus._id = this._id;
        airstatus.onoff = this.onoff;
        airstatus.temperature = this.temperature;
        airstatus.mode = this.mode;
        airstatus.speed = this.speed;
        airstatus.swing = this.swing;
        airstatus.direction = this.direction;
        airstatus.uid = this.uid;
        return airstatus;
    }
    
    public String toString() {
        return super.toString() + "[" + this._id + "," + this.uid + "," + this.onoff + "," + this.temperature + "," +
         this.mode + "," + this.speed + "," + this.swing + "," + this.direction +"]";
    }

}
