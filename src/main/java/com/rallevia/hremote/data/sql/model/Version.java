/*
 * Parses a version-check reply into a version string, a url, a flag and an update log.
 */
package com.rallevia.hremote.data.sql.model;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Version { 
	 
    public String version; 
    public String url; 
    public int flag;
    public int os;
    public String update_log;
    /**
     * Returns null instead of throwing when the text is not a JSON object or lacks new_version,
     * url, flag or update_log, because every exception is caught. The os field is never set here,
     * so it stays 0.
     */
    public static Version jsonToObject(final String string) { 
        Version v;
        try { 
            JSONTokener jsonParser = new JSONTokener(string); 
            JSONObject dataEntry = (JSONObject)jsonParser.nextValue(); 
            v = new Version();
            v.version = dataEntry.getString("new_version"); 
            v.url = dataEntry.getString("url"); 
            v.flag = dataEntry.getInt("flag");
            v.update_log = dataEntry.getString("update_log");
        } catch(Exception e) { 
            v = null; 
        } 
         
        return v; 
    } 
}
