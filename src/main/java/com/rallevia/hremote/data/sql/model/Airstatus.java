package com.rallevia.hremote.data.sql.model;

/**
 * Per-remote air conditioner state stored in the "airstatus" table. Every setting is kept as a
 * string, and uid holds the owning remote's id.
 */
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
     * Copies every field, _id included, so the copy stands for the same row.
     */
    public Airstatus clone() {
        Airstatus device = new Airstatus();
        device._id = this._id;
        device.onoff = this.onoff;
        device.temperature = this.temperature;
        device.mode = this.mode;
        device.speed = this.speed;
        device.swing = this.swing;
        device.direction = this.direction;
        device.uid = this.uid;
        return device;
    }
    
    public String toString() {
        return super.toString() + "[" + this._id + "," + this.uid + "," + this.onoff + "," + this.temperature + "," +
         this.mode + "," + this.speed + "," + this.swing + "," + this.direction +"]";
    }

}
