/*
 * Holds a user's saved remote entry, which points at a model through rid and is placed by group
 * and sort order. getUserremote fetches the first row for a rid, or null when there is none.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.List;

public class Userremote extends Base {
    /**
     * Icon and name default to empty strings rather than null, so unset values show as "" in
     * toString and to callers.
     */
    public String icon = "";
    public String name = "";
    public int rid;
    public int status;
    public int sort; //排序
    public int gid;  //组id
    public int rtype; // reserve
    public int tvid;  //子设备id
    public int did;  //设备id
    public Userremote() {
        dbName = "userremote";
    }
    /**
     * Copies every field, including _id, through the constructor, so any new field must be added
     * here.
     */
    public Userremote clone() {
        Userremote userremote =  new Userremote();
        userremote._id = this._id; 
        userremote.icon = this.icon;
        userremote.name = this.name;
        userremote.rid = this.rid;
        userremote.status = this.status;
        userremote.sort = this.sort;
        userremote.gid = this.gid;
        userremote.rtype = this.rtype;
        userremote.tvid = this.tvid;
        userremote.did = this.did;
        return userremote;
    }
    public static Userremote getUserremote(int rid) {
        List<?> remoteList = SqlHelper.readFromDb(
                Userremote.class, "rid=?", new String[] {String.valueOf(rid)}, null, null);
        
        return (remoteList.size() > 0) ? ((Userremote)remoteList.get(0)) : null;
    }
    public String toString() {
        return super.toString() + "[" + this.icon + "," +this.name + "," +  this.rid + 
                "," +  this.sort + "," +  this.status + "," +  this.gid + "," +  this.rtype+ 
                "," +  this.tvid+ "," +  this.did+ "]";
    } 
}
