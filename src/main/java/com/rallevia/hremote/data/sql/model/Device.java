/*
 * Describes a device row loaded either from the database by did or from a server JSON reply.
 * getDevice returns the first row matching did, or null. jsonToObject fills did, alias, name and
 * description from each "results" entry and leaves icon null.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Device  extends Base {
    public String icon;
    public int did;
    public String alias;
    public String description; 
    public String name;
    
    public Device() {
       dbName = "device";
    }
    
    /**
     * Copies field by field through the constructor rather than super.clone(), so any new field
     * must be added here to survive a copy.
     */
    public Device clone() {
        Device device = new Device();
        device._id = this._id;
        device.icon = this.icon;
        device.did = this.did;
        device.alias = this.alias;
        device.name = this.name;
        device.description = this.description;
        return device;
    }

    public static Device getDevice(int did) {
        List<?> deviceList = SqlHelper.readFromDb(
                Device.class, "did=?", new String[] {String.valueOf(did)}, null, null);
        
        return (deviceList.size() > 0) ? ((Device)deviceList.get(0)) : null;
    }

    /**
     * An entry missing device_id, device_alias, device_name or device_description throws
     * JSONException and no list is returned; an empty "results" array yields an empty list.
     */
    public static List<Device> jsonToObject(String string) throws JSONException {
            int i;
            List<Device> devices = new ArrayList<Device>();

            JSONTokener jsonParser = new JSONTokener(string);
            JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
            JSONArray dataArray = dataEntry.getJSONArray("results");
            for (i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);
                Device device = new Device();
                device.did = data.getInt("device_id");
                device.alias = data.getString("device_alias");
                device.name = data.getString("device_name");
                device.description = data.getString("device_description");
                devices.add(device);
            }

        return devices;
    }

    public String toString() {
        return super.toString() + "[" + this.did + "," + this.icon + "," + this.alias + "," +
         this.name + "," + this.description +"]";
    }
}
