package com.rallevia.hremote.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Userremote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** 数据库备份和恢复 */
public class MaintainDB {

	private static final String savePath = ""; // 更新目录下的相对路径
	private String mDBPath = null;
	private Context mContext = null;
	// 用户数据(备份之前要初始化)
	private List userremoteList = null;
	private List airstatusList = null;
	private List remoteinfoList = null;

	public MaintainDB(Context context) {
		mContext = context;
	}

	public MaintainDB(String backupDBName) {
		mDBPath = backupDBName;
	}

	/**
	 * Fills the in-memory list that restoreUserData needs, so call it first. It always returns
	 * false.
	 */
	public boolean backupUserData() throws Exception {
		boolean result = false;
		userremoteList = SqlHelper.readFromDb(Userremote.class);
		return result;
	}

	/** 将用户数据插入到数据库 */
	public boolean restoreUserData() {
		boolean result = false;
		try {
			// Inserts only when a backup list exists; the result is true only when the insert succeeded.
			if (userremoteList != null && !userremoteList.equals(""))
				result = SqlHelper.insertToDb(userremoteList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 用更新目录中的数据库文件替换当前数据库, 复制后删除源文件 */
	private boolean copyDB(String backupDBName) {
		boolean result = false;
		File dst_file = null;
		// Opening and closing the database makes sure the file exists before its path is taken.
		// The string constructor uses mDBPath directly.
		if (mContext != null) {
			// 获取数据库路径
			SQLiteDatabase db = mContext.openOrCreateDatabase("hremote.db",
					Context.MODE_PRIVATE, null);
			db.close();
			dst_file = mContext.getDatabasePath("hremote.db");
		} else {
			dst_file = new File(mDBPath);
		}
		String dopath = FilePathHelper.getAbsUpdateFilePath(savePath);
		// 源数据库文件路径
		String sdpath = dopath;
		sdpath += backupDBName;
		// The copy goes to a temporary file, so the current database is replaced only after the
		// whole copy succeeded, and a failed copy leaves it as it was.
		File srcfile = new File(sdpath);
		File tmp_file = new File(dst_file.getPath() + ".tmp");
		try (InputStream in = new FileInputStream(srcfile);
			OutputStream out = new FileOutputStream(tmp_file)) {

			int byteCount = 0;
			byte[] buffer = new byte[1024 * 4];
			while ((byteCount = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteCount);// 将读取的数据写入到输出流中
			}
			// 关闭流
			in.close();
			out.close();
			// 判断文件是否存在
			if (dst_file.exists())
				dst_file.delete();
			tmp_file.renameTo(dst_file);
			// The source is deleted only after the whole copy succeeded.
			srcfile.delete();
			Log.i("copyfile", "copy " + sdpath + "  finish!");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
