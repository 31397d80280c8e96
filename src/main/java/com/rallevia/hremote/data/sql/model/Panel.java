/*
 * Describes a panel row with an icon, a pid and a path, read either from the database by pid or
 * from a server JSON reply; dbName is set to "pannel".
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Panel  extends Base {
    public String icon;
    public int pid;
    public String path;
    
    public Panel() {
       dbName = "pannel";
    }
    
    public Panel clone() {
        Panel pannel = new Panel();
        pannel._id = this._id;
        pannel.icon = this.icon;
        pannel.path = this.path;
        pannel.pid = this.pid;
        return pannel;
    }

    /**
     * Returns the first row whose pid matches, or null when none do.
     */
    public static Panel getPannel(int pid) {
        List<?> paneList = SqlHelper.readFromDb(
                Panel.class, "pid=?", new String[] {String.valueOf(pid)}, null, null);
        
        return (paneList.size() > 0) ? ((Panel)paneList.get(0)) : null;
    }
    /**
     * Unlike the other parsers in these models, it reads its array from the "pannels" key. Each
     * entry needs only pid and path, and icon stays null. A missing key throws JSONException and
     * no list is returned.
     */
    public static List<Panel> jsonToObject(String string) throws JSONException {
            int i;
            List<Panel> panels = new ArrayList<Panel>();
            JSONTokener jsonParser = new JSONTokener(string);
            JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
            JSONArray dataArray = dataEntry.getJSONArray("pannels");
            for (i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);
                Panel panel = new Panel();
                panel.pid = data.getInt("pid");
                panel.path = data.getString("path");
                panels.add(panel);
            }

        return panels;
    }
    public String toString() {
        return super.toString() + "[" + this.pid + "," + this.icon + "," +  this.path +"]";
    }
}
