/*
 * Describes a brand row and fills it either from the database or from a server JSON reply.
 * getBrand and getBrandFromRemoteInfo query SqlHelper on the bid column and keep the first
 * matching row. jsonToObject builds unsaved Brand objects whose icon stays null and whose _id
 * stays -1.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Brand extends Base {
    public String icon;
    public String alias;
    public String name;
    public String description;
    public int bid;
    
    public Brand() {
       dbName = "brand";
    }
    public Brand clone() {
        Brand brand = new Brand();
        brand._id = this._id;
        brand.icon = this.icon;
        brand.alias = this.alias;
        brand.name = this.name;
        brand.description = this.description;
        brand.bid = this.bid;
        return brand;
    }
    
    /**
     * Returns the first row whose bid matches, or null when none do; the id is bound as a string
     * for the "bid=?" placeholder.
     */
    public static Brand getBrand(int bid) {
        List<?> brandList = SqlHelper.readFromDb(
                Brand.class, "bid=?", new String[] {String.valueOf(bid)}, null, null);

        return (brandList.size() > 0) ? ((Brand)brandList.get(0)) : null;
    }

    /**
     * Expects a top-level object whose "results" array holds brand_id, brand_alias, brand_name and
     * description. Any missing key throws JSONException and no partial list comes back, while a
     * top-level array fails the cast with ClassCastException.
     */
    public static List<Brand> jsonToObject(String string) throws JSONException {
        int i;
        List<Brand> brands = new ArrayList<Brand>();

            JSONTokener jsonParser = new JSONTokener(string);
            JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
            JSONArray dataArray = dataEntry.getJSONArray("results");
            for (i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);
                Brand brand = new Brand();
                brand.bid = data.getInt("brand_id");
                brand.alias = data.getString("brand_alias");
                brand.name = data.getString("brand_name");
                brand.description = data.getString("description");
                brands.add(brand);
            }

        return brands;
    }
    /**
     * Every element must be a Remoteinfo. Each entry's bid is looked up on its own and only the
     * first match is kept. Entries without a brand row are skipped, and repeated bids repeat the
     * brand: bids 4, 4, 9 give brand 4 twice and brand 9 once.
     */
    public static List<Brand> getBrandFromRemoteInfo(List<?> remoteinfo) {
        List<Brand> brandlist = new ArrayList<Brand>();
        List<?> brandLists = null;
        int count = remoteinfo.size();
        
        for(int i = 0; i < count; i++) {
            Remoteinfo remote = (Remoteinfo) remoteinfo.get(i);
            brandLists = SqlHelper.readFromDb(
                    Brand.class, "bid=?", new String[] {String.valueOf(remote.bid)}, null, null);
            if(brandLists.size()>0){
                Brand g_brand = (Brand) brandLists.get(0);
                brandlist.add(g_brand);
            }
        }
        return brandlist;
    }
    
    public String toString() {
        return super.toString() + "[" + this.bid + "," + this.icon + "," + this.alias + "," + this.name + "," +  this.description +"]";
    }
}
