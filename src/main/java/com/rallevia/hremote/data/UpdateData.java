/*
 * Checks a remote service for a newer control library and, when one exists, downloads and installs
 * the listed files, then checks again. sendCodeVersion sends a GET tagged CHECK_LIB. The shared
 * listener passes the reply to checkCodeVersion, and a positive answer leads to Jsoncheck, which
 * POSTs a request tagged CHECK_NEW_LIB. jsontodata then downloads every listed file into a staging
 * directory, copies each one to its destination, saves the new versionlib and calls
 * sendCodeVersion again. The chain therefore repeats until the server reports nothing new.
 * havefinish and updatesuc let callers poll progress and outcome, and sethavefinish keeps
 * GlobalVar.LIB_IS_UPDATING set to the opposite of havefinish.
 */
package com.rallevia.hremote.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.util.net.Http;
import com.rallevia.hremote.util.net.HttpParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateData {
    /**
     * Stored in HttpParameter.what so the single listener can tell which of the two requests a
     * reply belongs to.
     */
    private final static int CHECK_LIB = 1;
    private final static int CHECK_NEW_LIB = 2;
    /**
     * Destination kinds that checkfileType returns and copyfile switches on; -1 stands for an
     * unknown kind.
     */
    private final static int DB_PATH = 1;
    private final static int REMOTE_PATH = 2;
    private final static int PROTOCOL_PATH = 3;
    private Context mContext = null;
    /**
     * downloadfile polls this after each chunk and stops reading once it is true.
     */
    private boolean interceptFlag = false;
    /**
     * Starts true, meaning no check or update chain is running.
     */
    private boolean havefinish = true;
    private boolean updatesuc = false;
    /**
     * Both downloadfile and copyfile pass this to FilePathHelper.getAbsUpdateFilePath, so they
     * resolve the same staging directory.
     */
    private static final String savePath = "";
    private boolean showinfo = true;//设置是否显示提示信息
    /**
     * Database file used in place of the Context database path when the object is built without a
     * Context.
     */
    private String dbpath = null;
    private String appname = null;

    public UpdateData( Context context) {
        mContext = context;
    }

    /**
     * Without a Context no Toasts are shown, getVersion returns appname and database paths come
     * from DBPATH.
     */
    public UpdateData(String DBPATH) {
        mContext = null;
        this.dbpath = DBPATH;
    }

    public void setshowinfo(boolean st){
        this.showinfo = st;
    }
    private boolean getshowinfo(){
        return showinfo;
    }
    public void setappname(String name){
        this.appname = name;
    }
    /**判断更新过程是否已经结束**/
    public boolean gethavefinish(){
        return havefinish;
    }
    public void sethavefinish(boolean flag) {
        GlobalVar.LIB_IS_UPDATING = !flag;
        havefinish = flag;
    }
    /**判断是否有更新成功**/
    public boolean getupdatesuc(){
        return updatesuc;
    }
    public void setupdatesuc(boolean flag) {
        updatesuc = flag;
    }

    /**
     * 发送控制库版本号、操作系统版本、app版本号
     * 用于查询是否有新版本需要更新
     * **/
    public void sendCodeVersion(){
        // Returns while offline without touching havefinish or updatesuc.
        if ( !SystemStates.getInstance().getNet_connect_state() ) {
            if (mContext != null && getshowinfo())
                Toast.makeText(mContext, mContext.getString(R.string.feedback_net_disconnect), Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks the chain as running and clears any earlier success before the asynchronous
        // request; the listener sets these flags back.
        sethavefinish(false);
        setupdatesuc(false);

        Settings settings = ContextWrap.getSettings();
        HttpParameter httparm = new HttpParameter();
        httparm.what = CHECK_LIB ;

        final String getFilePath = "http://203.0.113.10/everycontrol/checkCodeVersionByApp";

        httparm.url = getFilePath;
        httparm.param2 = new HashMap<String, String>();
        // versionlib is raised by jsontodata after an install, so the repeat call asks about the
        // newly installed version.
        httparm.param2.put("version", settings.versionlib + "");
        httparm.param2.put("innerversion", "kxg_V1.7.8:00");
        httparm.param2.put("os", "android");
        httparm.param2.put("appversion", getVersion());
        httparm.param2.put("uid", "kxg");

        httparm.listener = listener;

        new Http(httparm).get();
    }
    /**
     * Reads versionName from the PackageManager, or returns appname when there is no Context; it
     * returns an empty string if the lookup throws.
     */
    public String getVersion() {
        String versionName = "";
        try {
            if (mContext != null) {
                // 获取packagemanager的实例
                PackageManager packageManager = mContext.getPackageManager();
                // getPackageName()是你当前类的包名，0代表是获取版本信息
                PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                versionName = packInfo.versionName;
            } else {
                versionName = appname;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public void Jsoncheck(){
        if ( !SystemStates.getInstance().getNet_connect_state() ) {
            if (mContext != null && getshowinfo())
                Toast.makeText(mContext, mContext.getString(R.string.feedback_net_disconnect), Toast.LENGTH_SHORT).show();
            // Unlike sendCodeVersion, this ends the chain while offline, because it runs in the
            // middle of an update.
            sethavefinish(true);
            return;
        }
        Settings settings = ContextWrap.getSettings();
        HttpParameter httparm = new HttpParameter();
        httparm.what = CHECK_NEW_LIB ;

        final String getpath = "http://203.0.113.10/everycontrol/getUpgradePolicy";

        httparm.url = getpath;
        // The request body is a JSON object, sent as a string in param1 rather than as form
        // parameters.
        JSONObject person = new JSONObject();
        try {
            person.put("currentVersion", settings.versionlib + "");
            person.put("scope", "all");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        httparm.param1 = person.toString();
        httparm.listener = listener;

        new Http(httparm).post();
    }

    /**
     * Both requests share this one listener, so it is the single place where the chain advances or
     * ends.
     */
    private final Http.NetActionListener listener = new Http.NetActionListener() {

        @Override
        public void onNetProgressChanged(float arg0, HttpParameter arg1) {
            // TODO 数据传输进度
        }

        @Override
        public void onNetFinished(String response, HttpParameter args) {
            // TODO 请求接口JSON数据返回的处理方法
            switch (args.what) {
                case CHECK_LIB:
                    // A newer version starts the file-policy request, and havefinish stays false
                    // until that request ends. With nothing new the chain ends as a success.
                    boolean hasnew = checkCodeVersion(response) ;
                    if (hasnew) {
                        Jsoncheck();
                        Log.e("codecheck","have a new code");
                    } else {
                        setupdatesuc(true); //有更新成功
                        sethavefinish(true);
                        Log.i("codecheck","have no new code");
                    }
                    break;
                case CHECK_NEW_LIB:
                    boolean result_suc = jsontodata(response);
                    // When jsontodata succeeds after installing files it has already started the
                    // next check, so havefinish is left false here.
                    if( !result_suc ) {
                        sethavefinish(true);
                        Log.e("codecheck","update fail!!!");
                    }
                    Log.i("codecheck", "CHECK_NEW_LIB:"+response);
                    break;
                default:
                    sethavefinish(true);
            }
        }

        @Override
        public void onNetError(String arg0, HttpParameter arg1) {
            // TODO 网络请求失败的方法，参数为log信息和网络请求参数对象
            Log.e("Http", "Error:"+ arg0);
            // A network error ends the chain without setting updatesuc, so getupdatesuc keeps
            // returning false.
            sethavefinish(true);
        }
    };

    //检查json中版本是否是最新的
    private boolean checkCodeVersion(String response){
        JSONTokener jsonParser = new JSONTokener(response);
        int result = 0;
        try {
            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
            JSONObject person = (JSONObject) jsonParser.nextValue();

            // A parse failure leaves result at 0, so a malformed reply counts as no update. For
            // example, {"hasVersion":1} returns true and {"hasVersion":0} returns false.
            result = person.getInt("hasVersion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(result!=0){
            return true;
        }else{
            return false;
        }
    }
    //json解析
    private boolean jsontodata(String response){
        JSONTokener jsonParser = new JSONTokener(response);
        try {
            boolean result_flag = false;
            JSONObject person = (JSONObject) jsonParser.nextValue();
            int version = person.getInt("version");
            int count = person.getInt("count");

            // With a count of 0 or less, nothing is installed; control drops to the end, which
            // ends the chain and returns true.
            if(count>0){ //异常处理检测
                JSONArray results = new JSONArray();
                results = person.getJSONArray("results");
                // Loops count times rather than results.length(). An index past the array end
                // throws a JSONException, which the outer catch turns into failure.
                for (int i = 0; i < count; i++) {
                    int i_count = 0;
                    JSONObject object = (JSONObject) results.get(i);
                    String file_name = object.getString("file_name");
                    String file_type = object.getString("file_type");
                    String action = object.getString("action");

                    String file_path = object.getString("file_path");

                    // Tries each download up to three times, and i_count counts the failures. For
                    // example, fail, fail, succeed leaves i_count at 2 and moves on, while three
                    // failures reach 3 and abort.
                    for(int k = 0; k<3; k++){
                        boolean downflag = downloadfile( file_path, file_name);
                        if(downflag)break;
                        i_count ++;
                        Log.e("downloadfile",file_path+":fail!!!"+i_count);
                    }

                    if(i_count>=3){
                        result_flag = false;
                        break;
                    }
                    result_flag = true;
                }
                // Returns false before any copy starts; the listener then ends the chain.
                if(!result_flag) return result_flag;
                result_flag = false;
                //下载完成，开始复制

                for (int i = 0; i < count; i++) {
                    JSONObject object = (JSONObject) results.get(i);
                    String file_name = object.getString("file_name");
                    String file_type = object.getString("file_type");
                    String action = object.getString("action");
                    String file_path = object.getString("file_path");

                    if(file_type.equals("db")){
                        // Caches the Userremote rows so they can be written back into the
                        // replacement database.
                        List list = SqlHelper.readFromDb(Userremote.class);//按类名去缓存
                        File dbfile = mContext != null ? mContext.getDatabasePath("hremote.db") : new File(dbpath);
                        // Renames the current database to a .old backup. It is restored if the
                        // copy or the reinsert fails and deleted once both succeed.
                        File olddb = new File(dbfile.getPath() + ".old");
                        dbfile.renameTo(olddb);
                        if (!copyfile( file_name, DB_PATH)) {
                            olddb.renameTo(dbfile);
                            result_flag = false;
                            break;
                        }
                        if (list != null && !list.equals("")) {
                            try {
                                SqlHelper.insertToDb(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                                olddb.renameTo(dbfile);
                                result_flag = false;
                                break;
                            }
                        }
                        olddb.delete();
                    }else{
                        // An unknown type maps to -1, which makes copyfile fail and aborts the
                        // pass. Files already copied for earlier entries stay in place.
                        int type = checkfileType(file_type);
                        if (!copyfile(file_name, type)) {
                            result_flag = false;
                            break;
                        }

                        if (action.equals("delete") || action.equals("add")) {//更新操作
                        } else if (action.equals("")) {
                        }
                    }
                    result_flag = true;
                }
                if(!result_flag) return result_flag;
                //更新版本号
                try{
                    // Saves the new version before the re-check, so the next sendCodeVersion
                    // reports it.
                    ContextWrap.updateSetting("versionlib", version);

                    sendCodeVersion();
                    return true;
                }catch(Exception e){
                    e.printStackTrace();
                    Log.e("updateSetting:versionlib",e.toString());
                    sethavefinish(true);
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("jsontodata",e.toString());
            sethavefinish(true);
            return false;
        }

        sethavefinish(true); //数据分析完成
        return true;
    }
    private int checkfileType(String type){
        int flag = -1;
        if(type==null || type.equals("")) return flag;
        if (type.equals("code")) {
            flag = REMOTE_PATH;
        } else if (type.equals("protocol")) {
            flag = PROTOCOL_PATH;
        }else if (type.equals("db")) { //数据库文件
            flag = DB_PATH;
        }
        return flag;
    }
    /**
     * Moves a staged download to the destination chosen by type, overwriting the existing file,
     * and deletes the staged copy only after a full copy.
     */
    private boolean copyfile(String name, int type){ //if file exist, the file will be cover.
        //name文件路径，不带后缀
        File newfile = null;
        if(type<0){
            Log.e("copyfile","type < 0, copy fail");
            return false;
        }
        switch(type){
            case DB_PATH:
                if(mContext!=null){
                    // Opening and closing the database creates it, and its directory, if absent
                    // before its path is taken.
                    SQLiteDatabase db = mContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE,null);
                    db.close();
                    newfile = mContext.getDatabasePath("hremote.db");
                }else{
                    newfile = new File(dbpath);
                }
                break;
            case REMOTE_PATH:
                String filePath = null;
                filePath = FilePathHelper.getAbsCodeFilePathWithoutxml(name);
                newfile = new File(filePath);
                break;
            case PROTOCOL_PATH:
                filePath = FilePathHelper.getAbsProtocolFilePathWithoutxml(name);
                newfile = new File(filePath);
                break;
        }
        String dopath = FilePathHelper.getAbsUpdateFilePath(savePath);
        String filename = dopath + name;
        File oldfile = null;
        // Rejects names that resolve outside the staging directory, such as one containing "../".
        if (!isInsideDir(dopath, filename)) {
            Log.e("copyfile","invalid file name: " + name);
            return false;
        }
        if (newfile.exists()) {
            newfile.delete();
        }
        oldfile = new File(filename);
        try (InputStream inStream = new FileInputStream(oldfile);
            OutputStream outStream = new FileOutputStream(newfile)) {
            byte[] buffer = new byte[1024 * 4];
            int length = -1;
            while((length = inStream.read(buffer))!=-1){
                outStream.write(buffer, 0, length);
            }
            inStream.close();
            outStream.close();
            oldfile.delete();
            Log.i("copyfile","copy "+filename+"  finish!");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Canonicalizes both paths, then walks up the parents of path and returns true if one equals
     * base. For example, base /u with path /u/a/b.xml reaches /u/a and then /u, giving true. A
     * null or empty base means the current directory, and an IOException gives false.
     */
    private static boolean isInsideDir(String base, String path) {
        try {
            File baseDir = new File(base == null || base.isEmpty() ? "." : base).getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(baseDir)) return true;
                parent = parent.getParentFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Saves the body from path into the staging directory under savename, replacing any earlier
     * file of that name. It returns false on a bad URL, an IO error or a name that escapes the
     * directory.
     */
    private boolean downloadfile(String path, String savename) {
        try
        {
            URL url = new URL(path);

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.connect();

            double count = conn.getContentLength();
            InputStream is = conn.getInputStream();

            File file = null;
            String dopath = FilePathHelper.getAbsUpdateFilePath(savePath);
            File filedir = new File(dopath);
            if (!filedir.exists()) {
                // mkdir creates only the last directory level, so the parent must already exist.
                filedir.mkdir();

                Log.i("savetpath","mkdir :" + dopath);

            }

            String saveFile = dopath + savename;
            if (!isInsideDir(dopath, saveFile)) {
                is.close();
                conn.disconnect();
                Log.e("downloadfile","invalid file name: " + savename);
                return false;
            }
            file = new File(saveFile);

            FileOutputStream fos = new FileOutputStream(file);

            double sum = 0;

            byte[] buf = new byte[1024];
            int numread;
            while((numread = is.read(buf)) > 0)//读取的数据长度
            {
                sum += numread;//总共下载的数据长度

                fos.write(buf, 0, numread);

                if (interceptFlag)
                {
                    break;
                }
            }
            fos.close();

            is.close();

            Log.i("downloadfile","downloadfile "+ path+": finish!");

            return true;
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
            return false;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
