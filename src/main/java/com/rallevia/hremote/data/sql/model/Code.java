/*
 * Describes a code row whose alias locates a code file, along with its version, path and two
 * pair-code strings. getCode fetches the first row for a cid. codeExistAtLocal then uses that
 * row's alias to look for the file on disk first and among the app assets second. jsonToObject
 * turns a "results" array into unsaved Code objects.
 */
package com.rallevia.hremote.data.sql.model;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.sql.SqlHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Code extends Base {
    public int cid;
    public String alias;
    public int version = 1;
    public String path; //code path
    /**
     * Stays 0 unless set directly, because jsonToObject never assigns it.
     */
    public int external = 0;
    public String code1 = "";
    public String code2 = "";
    
    public Code() {
       dbName = "code";
    }
    
    public Code clone() {
        Code code = new Code();
        code._id = this._id;
        code.cid = this.cid;
        code.alias = this.alias;
        code.version = this.version;
        code.path = this.path;
        code.external = this.external;
        code.code1 = this.code1;
        code.code2 = this.code2;
        return code;
    }

    public static Code getCode(int cid) {
        List<?> codeList = SqlHelper.readFromDb(
                Code.class, "cid=?", new String[] {String.valueOf(cid)}, null, null);
        
        return (codeList.size() > 0) ? ((Code)codeList.get(0)) : null;
    }
    /**
     * Returns false when no row has this cid. Otherwise it returns true if the absolute code file
     * exists or, failing that, if the asset path for the same alias can be opened. The stream is
     * opened only to prove the asset exists and is closed at once. An IOException from the asset
     * lookup prints its trace and yields false.
     */
    public static boolean codeExistAtLocal(int cid) {
        Code code = getCode(cid);
        if(code != null) {
            File file = new File(FilePathHelper.getAbsCodeFilePath(code.alias));
            if (!file.exists()) {
                try {
                    InputStream is = ContextWrap.getApplicationContext().getAssets().open(FilePathHelper.getAssetCodeFilePath(code.alias));
                    is.close();
                } catch (IOException e) {
                       e.printStackTrace();
                       return false;
                } 
            }
            return true;
        }
        return false;
    }
    
    /**
     * Reads code_id, code_alias, code_path, code_version, pair_code1 and pair_code2 from each
     * "results" entry. A missing key throws JSONException and discards the whole list.
     */
    public static List<Code> jsonToObject(String string) throws JSONException {
        int i;
        List<Code> codes = new ArrayList<Code>();

            JSONTokener jsonParser = new JSONTokener(string);
            JSONObject dataEntry = (JSONObject)jsonParser.nextValue();
            JSONArray dataArray = dataEntry.getJSONArray("results");
            for (i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);
                Code code = new Code();
                code.cid = data.getInt("code_id");
                code.alias = data.getString("code_alias");
                code.path = data.getString("code_path");
                code.version = data.getInt("code_version");
                code.code1 = data.getString("pair_code1");
                code.code2 = data.getString("pair_code2");
                codes.add(code);
            }

        return codes;
    }

    public String toString() {
        return super.toString() + "[" + this.cid + "," + this.alias + "," + version + "," + this.path + "]";
    }
}
