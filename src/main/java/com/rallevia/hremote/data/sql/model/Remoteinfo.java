/*
 * Describes a record that links a model id (rid) to a device, a brand, a code, a panel and a
 * protocol by their ids. getRemoteinfo returns the first row for a rid. jsonToObject builds
 * unsaved records from a server "results" array. Brand and Model read these rows to find brands
 * and models.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Remoteinfo extends Base {
    public int rid;
    public int did;
    public int bid;
    public int cid;
    /**
     * Filled from panel_id in JSON; the protocol's own id goes to protocol_id.
     */
    public int pid;
    public int protocol_id;
    public String icon;
    /**
     * Filled from model_name when parsed from JSON.
     */
    public String type;
    public String description;
    public int cgid;
    public int cposition;
    public int cinterval;
    public int tv_order;
    public int ac_order;
    
    public Remoteinfo() {
       dbName = "remoteinfo";
    }
    
    /**
     * Copies every field, including _id, through the constructor, so a new field must be added
     * here too.
     */
    public Remoteinfo clone() {
        Remoteinfo remoteinfo = new Remoteinfo();
        remoteinfo._id = this._id;
        remoteinfo.rid = this.rid;
        remoteinfo.did = this.did;
        remoteinfo.bid = this.bid;
        remoteinfo.cid = this.cid;
        remoteinfo.pid = this.pid;
        remoteinfo.protocol_id = this.protocol_id;
        remoteinfo.icon = this.icon;
        remoteinfo.type = this.type;
        remoteinfo.description = this.description;
        remoteinfo.cgid = this.cgid;
        remoteinfo.cposition = this.cposition;
        remoteinfo.cinterval = this.cinterval;
        remoteinfo.tv_order = this.tv_order;
        remoteinfo.ac_order = this.ac_order;
        return remoteinfo;
    }
    
    /**
     * Returns the first row whose rid matches, or null when none do.
     */
    public static Remoteinfo getRemoteinfo(int rid) {
        List<?> remoteinfo = SqlHelper.readFromDb(
                Remoteinfo.class, "rid=? ", new String[] {String.valueOf(rid)}, null, null);
        
        return (remoteinfo.size() > 0) ? ((Remoteinfo)remoteinfo.get(0)) : null;
    }

    /**
     * Maps brand_id, code_id, device_id, panel_id, protocol_id, model_description, model_id,
     * model_name and model_cgid for each entry. Icon, cposition, cinterval, tv_order and ac_order
     * keep their defaults of null or 0. A missing key throws JSONException and no list is
     * returned.
     */
    public static List<Remoteinfo> jsonToObject(String string) throws JSONException {
        int i;
        List<Remoteinfo> remotes = new ArrayList<Remoteinfo>();
        JSONTokener jsonParser = new JSONTokener(string);
        JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
        JSONArray dataArray = dataEntry.getJSONArray("results");
        for (i = 0; i < dataArray.length(); i++) {
            JSONObject data = dataArray.getJSONObject(i);
            Remoteinfo remote = new Remoteinfo();
            remote.bid = data.getInt("brand_id");
            remote.cid = data.getInt("code_id");
            remote.did = data.getInt("device_id");
            remote.pid = data.getInt("panel_id");
            remote.protocol_id = data.getInt("protocol_id");
            remote.description = data.getString("model_description");
            remote.rid = data.getInt("model_id");
            remote.type = data.getString("model_name");
            remote.cgid = data.getInt("model_cgid");
            remotes.add(remote);
        }
        return remotes;
    }
    public String toString() {
        return super.toString() + "[" + this.rid + "," + this.did + "," + this.bid + "," + this.cid + "," + this.pid + 
         "," + this.icon + "," +  this.type + "," +  this.description + 
         "," +  this.cgid +"," + this.cposition + "," +this.cinterval + 
         "," +  this.tv_order + "," +  this.ac_order + "]";
    }
}
