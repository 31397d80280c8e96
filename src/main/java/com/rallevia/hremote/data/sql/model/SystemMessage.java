/*
 * Keeps server messages locally and tracks their status. jsonToObject parses a reply into unread
 * messages, insertMessage stores them and updateMessage changes a stored status.
 * getAllSystemMessage lists the messages not marked deleted, and getNotReadMessage counts the
 * unread ones. getMaxSmId gives the highest stored smid, and getNewSystemMessageCount reads a bare
 * count from a reply.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SystemMessage  extends Base{
    public int smid = 0;
    public String title = "";
    public String message = "";
    public String date = "";
    /**
     * New objects start with status "1" until a caller or jsonToObject sets it.
     */
    public String status = "1";
    public SystemMessage(){
        dbName="systemMessage";  
    }
    
    public static SystemMessage getSystemMessage(int smid) {
        List<?> SystemMessageList = SqlHelper.readFromDb(
                SystemMessage.class, "smid=?", new String[] {String.valueOf(smid)}, null, null);
        
        return (SystemMessageList.size() > 0) ? ((SystemMessage)SystemMessageList.get(0)) : null;
    }
    
    /**
     * Returns rows whose status differs from the deleted value, or null rather than an empty list
     * when there are none.
     */
    public static List<?> getAllSystemMessage() {
        List<?> SystemMessageList = SqlHelper.readFromDb(
                SystemMessage.class, "status<>?", new String[] {String.valueOf(GlobalVar.DELETED)}, null, null);
        
        return (SystemMessageList.size() > 0) ? (SystemMessageList) : null;
    }
    
    /**
     * Requires a stored row with this smid, because the looked-up object is changed and written
     * back through SqlHelper.updateDb. It returns true whenever updateDb does not throw.
     */
    public static boolean updateMessage(int smid, String status) throws Exception {
        SystemMessage sm = getSystemMessage(smid);
        sm.status = status;
        List updateaddList = new ArrayList();
        updateaddList.add(sm);
        SqlHelper.updateDb(updateaddList);
        return true;
    }
    
    /**
     * Reads all rows ordered by smid descending and takes the first: stored smids 3, 7 and 5 give
     * 7, and no rows give 0.
     */
    public static int getMaxSmId() {
        int i = 0;
        List<?> SystemMessageList = SqlHelper.readFromDb(
                SystemMessage.class, null, null, null, "smid desc");
        if (SystemMessageList.size() > 0) {
            SystemMessage sm = (SystemMessage)SystemMessageList.get(0);
            i = sm.smid;
        }
        return i;
    }
    
    public static boolean insertMessage(SystemMessage sm) throws Exception {
        List updateaddList = new ArrayList();
        updateaddList.add(sm);
        SqlHelper.insertToDb(updateaddList);
        return true;
    }
    
    public static int getNewSystemMessageCount(String string) throws JSONException {
            JSONTokener jsonParser = new JSONTokener(string);
            JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
            return dataEntry.getInt("count");
    }
    
    /**
     * Each entry supplies id, title, message and datetime, and every parsed message starts as
     * NOT_READ. A missing key throws JSONException and no list is returned.
     */
    public static List<SystemMessage> jsonToObject(String string) throws JSONException {
        int i;
        List<SystemMessage> SystemMessages = new ArrayList<SystemMessage>();
        JSONTokener jsonParser = new JSONTokener(string);
        JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
        JSONArray dataArray = dataEntry.getJSONArray("results");
        for (i = 0; i < dataArray.length(); i++) {
            JSONObject data = dataArray.getJSONObject(i);
            SystemMessage sm = new SystemMessage();
            sm.smid = data.getInt("id");
            sm.title = data.getString("title");
            sm.message = data.getString("message");
            sm.status = GlobalVar.NOT_READ;
            sm.date = data.getString("datetime");
            SystemMessages.add(sm);
        }
        return SystemMessages;
    }
    
    /**
     * Counts rows with status NOT_READ, giving 0 rather than null when none match.
     */
    public static int getNotReadMessage() {
        List<?> SystemMessageList = SqlHelper.readFromDb(
                SystemMessage.class, "status=?", new String[] {String.valueOf(GlobalVar.NOT_READ)}, null, null);
        return SystemMessageList.size();
    }
}
