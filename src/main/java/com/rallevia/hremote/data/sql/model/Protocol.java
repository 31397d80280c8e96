/*
 * Describes a protocol row with a pid, a name and a path, loaded either from the database by pid
 * or from a server JSON reply.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol extends Base{
 
    public int pid;
    public String name;
    public String path;
    public Protocol() {
        dbName="protocol";
    }
    
    public Protocol clone() {
        Protocol protocol = new Protocol();
        protocol.pid = this.pid;
        protocol.name = this.name;
        protocol.path = this.path;
        return protocol;
    }
    
    /**
     * Returns the first row whose pid matches, or null when none do.
     */
    public static Protocol getProtocol(int pid) {
        List<?> proList = SqlHelper.readFromDb(
                Protocol.class, "pid=?", new String[] {String.valueOf(pid)}, null, null);
        
        return (proList.size() > 0) ? ((Protocol)proList.get(0)) : null;
    }
    
    
    /**
     * Each "results" entry must carry protocol_id, protocol_name and protocol_path. A missing one
     * throws JSONException and drops the whole list, and a top level that is not an object fails
     * the cast.
     */
    public static List<Protocol> jsonToObject(String string) throws JSONException{
        int i;
        List<Protocol> protocols = new ArrayList<Protocol>();
        JSONTokener jsonParser = new JSONTokener(string);
        JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
        JSONArray dataArray = dataEntry.getJSONArray("results");
        for (i = 0; i < dataArray.length(); i++) {
            JSONObject data = dataArray.getJSONObject(i);
            Protocol protocol = new Protocol();
            protocol.pid = data.getInt("protocol_id");
            protocol.name = data.getString("protocol_name");
            protocol.path = data.getString("protocol_path");
            protocols.add(protocol);
        }
        return protocols;
    }
    
    /**
     * Builds its text from dbName directly instead of calling super.toString(), so no object
     * identity or _id appears, e.g. "[protocol][3,name,path]".
     */
    public String toString() {
        return "[" + dbName + "][" + this.pid + "," + this.name + "," + this.path +"]";
    }

}
