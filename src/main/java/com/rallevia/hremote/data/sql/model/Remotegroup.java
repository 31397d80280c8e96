/*
 * Holds a named group of remote controls under dbName "remotegroup", with a field-by-field copy
 * and a debug string.
 */
package com.rallevia.hremote.data.sql.model;

public class Remotegroup extends Base {
    public String name; //遥控器组名
    public Remotegroup() {
       dbName = "remotegroup";
    }
    public Remotegroup clone() {
        Remotegroup remotegroup = new Remotegroup();
        remotegroup._id = this._id;
        remotegroup.name = this.name;
        return remotegroup;
    }
    public String toString() {
        return super.toString() + "[" + this.name + "]";
    }
}
