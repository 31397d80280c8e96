/*
 * Describes model rows tied to a remote id (rid) and gathers them for a device and brand pair by
 * way of Remoteinfo rows.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

public class Model  extends Base {
    public String model;
    public String alias;
    public int rid;
    
    public Model() {
       dbName = "model";
    }
    
    public Model clone() {
        Model g_model = new Model();
        g_model._id = this._id;
        g_model.model = this.model;
        g_model.alias = this.alias;
        g_model.rid = this.rid;
        return g_model;
    }
    
    /**
     * Returns the rows for this rid ordered by the model column, or null rather than an empty list
     * when none match, so callers must check for null.
     */
    public static List<?> getModel(int rid) {
    	List<?> s_modelList = SqlHelper.readFromDb(
                Model.class, "rid=?", new String[] {String.valueOf(rid)}, null, "model asc");

        return (s_modelList.size() > 0) ? (s_modelList) : null;
    }
    
    /**
     * Reads the Remoteinfo rows matching both did and bid in rid order, then appends each one's
     * models. Rids without models are skipped, and repeated rids add their models again. For rids
     * 2 and 5 with models [a] and [b, c], the result is [a, b, c].
     */
    public static List<Model> findModelfromRemoteinfo(int did,int bid){
    	List<Model> models = new ArrayList<Model>();
    	List<?> remoteinfo = SqlHelper.readFromDb(
                Remoteinfo.class, "did=? and bid=?", new String[] {String.valueOf(did),String.valueOf(bid)}, null, "rid asc");
    	for(int i=0;i<remoteinfo.size();i++){
    		Remoteinfo info = (Remoteinfo)remoteinfo.get(i);
    		int id = info.rid;
    		List modellist = getModel(id) ;
    		if(modellist!=null) {
    		    for(int j=0;j<modellist.size();j++){
    		        Model s_model = (Model) modellist.get(j);
    		        if (s_model != null) {
    		            models.add(s_model);
    		        }
    		    }
    		}
    	}
    	return models;
    }

    public String toString() {
        return super.toString() + "[" + this.model + "," + this.alias + "," + this.rid +"]";
    }
}
