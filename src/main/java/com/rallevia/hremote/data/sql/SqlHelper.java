/*
 * Maps rows of the SQLite database "hremote.db" to and from model objects by reflection. Each
 * model class names its table through a public dbName field, which gets the prefix "tb_", and
 * carries its row key in a public _id field; table columns match public field names. The
 * constructor stores the Context in a static field that every static method relies on, so a
 * SqlHelper must be constructed before any of them runs. The query and write methods open the
 * database, do their work and close it in a finally block, so no connection is kept between calls.
 * Reads turn each cursor row into a new model through getValueType and toFieldType, and writes
 * build parameterised statements from the model's public fields.
 */
package com.rallevia.hremote.data.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallevia.hremote.data.sql.model.Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * <p> 功能：基于反射的数据库读写工具
 */
public class SqlHelper {
	/**
	 * Static, so the last SqlHelper constructed sets the context for every static call; it is null
	 * until a constructor has run.
	 */
	private static Context appContext = null;//系统信息上下文
	/**
	 * <p>构              件：
	 * <p>参	数   1：上下文信息
	 */
	public SqlHelper(Context context) {
		appContext = context;
	}

	/**
	 * <p>功              能：将assets目录下的数据库复制到应用的数据库目录
	 */	
	public void initDatabaseSystem() {
		// Without a context the method does nothing and the asset is not copied.
		if (appContext != null) {//通过流来实现数据库的复制
			// Opening and closing first makes the system create the database file and its
			// directory, so the FileOutputStream on getDatabasePath can write there; the copy then
			// replaces that file's content with the asset.
			SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);
			database.close();	
			File targetFile = appContext.getDatabasePath("hremote.db");
			try (InputStream inputStream = appContext.getAssets().open("hremote.db");
				OutputStream outputStream = new FileOutputStream(targetFile)) {
				int length = -1;
				byte[] buf = new byte[4096];// 4k字节数组存储块
				while ((length = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, length);
				}
			} catch (IOException e) {
				// A failed copy is only logged, so the app goes on with whatever the file holds,
				// which may be the empty database just created or a partly written copy.
				Log.e("dbinit:copyfile", "hremote.db copy fail.");
			}
		}
	}

	/**
	 * <p>功              能：拷贝文件
	 * <p>参	数   1：需要拷贝文件所在的assets目录下的路径
	 * <p>参	数   2：复制到本机指定的目标路径
	 */	
	public static void copyFile(String inputFileName, String outFileName) throws IOException {
		// Overwrites outFileName. Unlike initDatabaseSystem, this method passes IOException to the
		// caller, and the static context must already be set.
		try (InputStream inputStream = appContext.getAssets().open(inputFileName);// 从assets目录下拿到输入流
			OutputStream outputStream = new FileOutputStream(new File(outFileName))) {// 目标文件
			int length = -1;
			byte[] buf = new byte[4096];// 4k字节数组存储块
			while ((length = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, length);
			}
		}
	}
	
	/**
	 * <p>功              能：逐行执行assets目录下补丁文件中的SQL语句
	 * <p>参	数   1：文件路径（未使用）
	 */	
	public void patchDbWithFile(String path) {
		SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);//打开或者创建数据库
		if (database == null) {
			return;
		}
		// Each line of the asset must be one complete SQL statement, since each line goes to a
		// separate execSQL call; a failing line stops the loop, so later lines are skipped while
		// earlier ones stay applied.
		try (InputStreamReader isr = new InputStreamReader(appContext.getAssets().open(appContext.getPackageName()+"/tmp/patch/sql.txt"))) {
            BufferedReader reader = new BufferedReader(isr);
            String patchSql;
            while ((patchSql = reader.readLine()) != null) {
            	database.execSQL(patchSql);
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {//关闭数据库
				database.close();
			}
		}
	}
	/**
	 * <p>功              能：读取数据库model类型的表的内容的方法
	 * <p>参	数   1：数据库model类型
	 * <p>参	数   2：where条件语句
	 * <p>参	数   3：具体的参数值
	 * <p>参	数   4：group字段
	 * <p>参	数   5：order字段
	 * <p>返回结果：具体的数据集合
	 */
	public static List readFromDb(Class<? extends Base> modelClass, String selection, String[] selectionArgs, String groupBy, String orderBy) {
		List modelList = new ArrayList();
		SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);//打开或者创建数据库
		if (database == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Instantiates the model only to read its dbName value, so the model needs a public
			// no-arg constructor; for example, a dbName of "user" gives the table "tb_user".
			String tableName = "tb_" + modelClass.getField("dbName").get(modelClass.newInstance());//表名
			// A null column list selects all columns. The ? placeholders in selection are filled
			// from selectionArgs, and groupBy and orderBy are raw clauses written without their
			// keywords.
			cursor = database.query(tableName, null, selection, selectionArgs, groupBy, null, orderBy, null);
			while(cursor != null && cursor.moveToNext()) {//取其对应行的数据
				Base model = modelClass.newInstance();
				// Columns are matched to public fields by exact name. A column with no matching
				// field is logged and skipped, and a field whose type gets -1 from getValueType
				// keeps its default value.
				for(int i = 0; i < cursor.getColumnCount(); i++) {
					String propertyName = cursor.getColumnName(i);
					Field p;
					try {
						p = modelClass.getField(propertyName);
					} catch (NoSuchFieldException e) {
						Log.i("SqlHelper ERROR", "field invalide."+propertyName);
						continue;
					}
					int valueType = getValueType(p.getType());
					switch (valueType) {
					case 1:
						// The long from the cursor is converted to the field's type so that
						// Field.set accepts it; for example, a column value 5 becomes Integer 5
						// for an int field and true for a boolean field.
						p.set(model, toFieldType(p.getType(), cursor.getLong(i)));
						break;
					case 2:
						p.set(model, cursor.getString(i));
						break;
					case 3:
						p.set(model, toFieldType(p.getType(), cursor.getDouble(i)));
						break;
					}
				}
				modelList.add(model);
			}
		}  catch (Exception e) {
			// Any query or reflection error is only printed, and the caller receives the rows
			// mapped before it, which may be an empty list.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return modelList;
	}
	
	/**
	 * 清空表数据
	 * @Title clearDb
	 * @param modelClass 数据库model类型
	 */
	public static void clearDb(Class<?> modelClass) {
		SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);//打开或者创建数据库
		if (database == null) {
			return;
		}
		try {
			String tableName = "tb_" + modelClass.getField("dbName").get(modelClass.newInstance());//表名
			// The where clause "1" is always true, so every row is removed while the table itself
			// stays.
			database.delete(tableName, "1", null);
		}  catch (Exception e) {
		}
		finally {
			if (database != null) {
				database.close();
			}
		}
	}
	/**
	 * <p>功              能：返回该类型相对应的数字
	 * <p>参	数   1：java类型
	 * <p>返回结果：该类型相对应的数字
	 */	
	private static int getValueType(Class<?> javaType) {
		String td = javaType.getName();
		// Matching is a substring test of the type name against a pipe-separated list. For
		// example, "long" gives 1 (read with getLong), "java.lang.String" gives 2 and "double"
		// gives 3, while any other type gives -1 and is not assigned by the readers.
		if ("int|java.lang.Integer|short|java.lang.Short|java.lang.Long|long|byte|java.lang.Byte|boolean|java.lang.Boolean".contains(td)) {
			return 1;
		}
		if (javaType.getName().equals("java.lang.String")) {
			return 2;
		}
		if ("float|java.lang.Float|double|java.lang.Double".contains(td)) {
			return 3;
		}
		return -1;
	}

	/**
	 * <p>功              能：把数据库中的数值转换成字段的类型，使反射赋值不因类型不符而失败
	 * <p>参	数   1：java类型
	 * <p>参	数   2：数据库中的数值
	 * <p>返回结果：与字段类型相同的值
	 */
	private static Object toFieldType(Class<?> javaType, Number value) {
		// Returns the boxed type that the reflective set needs. Types not listed here, including
		// int and Integer, fall through to intValue; for example, getDouble returning 2.5 for a
		// float field yields Float 2.5f.
		String td = javaType.getName();
		if (td.equals("boolean") || td.equals("java.lang.Boolean")) {
			return value.longValue() != 0;
		}
		if (td.equals("long") || td.equals("java.lang.Long")) {
			return value.longValue();
		}
		if (td.equals("short") || td.equals("java.lang.Short")) {
			return value.shortValue();
		}
		if (td.equals("byte") || td.equals("java.lang.Byte")) {
			return value.byteValue();
		}
		if (td.equals("double") || td.equals("java.lang.Double")) {
			return value.doubleValue();
		}
		if (td.equals("float") || td.equals("java.lang.Float")) {
			return value.floatValue();
		}
		return value.intValue();
	}

	/**
	 * <p>功              能：读取数据库model类型的表的内容的方法，但不加任何约束条件
	 * <p>参	数   1：数据库model类型
	 * <p>返回结果：具体的数据集合
	 */
	public static List readFromDb(Class<? extends Base> modelClass) {
		// Null selection, arguments, grouping and order select every row of the table in the order
		// the database returns them.
		return readFromDb(modelClass, null, null, null, null);
	}

	/**
	 * <p>功              能：插入数据到数据库
	 * <p>参	数   1：数据集合
	 * <p>返回结果：成功：true，失败：false
	 */
	public static boolean insertToDb(List<?> list) throws Exception {
		// The database is opened before the input checks, so the finally block also closes it on
		// the early false return.
		SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);//打开或者创建数据库
		try {
			if (database == null || list == null || list.size() <= 0) {
				return false;
			}
			// The first element's class and dbName decide the table and columns for every element,
			// so the list must hold a single model type.
			Class<?> modelClass = list.get(0).getClass();
			Field[] properties = modelClass.getFields();//获取所有字段
			String tableName = "tb_" + modelClass.getField("dbName").get(list.get(0));//数据库中的表名
			int size = list.size();//实体类集合长度		
			// Sized for all public fields except the two skipped ones, dbName and _id. The array
			// is reused for each element because every element fills the same slots, in getFields
			// order.
			Object params[] = new Object[properties.length - 2];//要插入的数组
			for (int i = 0; i < size; i++) {//根据实体类集合元素个数循环插入
				// For example, public fields dbName, _id, name and age give "INSERT INTO
				// tb_user(name,age) VALUES(?,?)" with params [name, age]; _id is not inserted.
				String sql = "INSERT INTO " + tableName + "(";
				String valueSql = " VALUES(";
				int index = 0;
				for (Field p : properties) {
					if (p.getName().equals("dbName")) {
						continue;
					}
					if (p.getName().equals("_id")) {
						continue;
					}
					sql += p.getName() + ",";
					valueSql += "?,";
					params[index++] = p.get(list.get(i));
				}
				// Trims the trailing comma from both halves before closing each parenthesis.
				sql = sql.substring(0, sql.length() - 1) + ")" + valueSql.substring(0, valueSql.length() - 1) + ")";
				Log.i("SQL", sql);
				// No transaction wraps the loop, so an exception here leaves earlier rows inserted
				// and reaches the caller after the database is closed.
				database.execSQL(sql, params);			
			}
		} finally {
			if (database != null) {//关闭数据库
				database.close();
			}
		}
		return true;
	}
	
	/**
	 * <p>功              能：按_id更新数据库中的数据
	 * <p>参	数   1：数据集合
	 * <p>返回结果：成功：true，失败：false
	 */
	public static boolean updateDb(List<?> list) throws Exception {
		SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);//打开或者创建数据库
		try {
			if (database == null || list == null || list.size() <= 0) {
				return false;
			}
			Class<?> modelClass = list.get(0).getClass();
			Field[] properties = modelClass.getFields();//获取所有字段
			String tableName = "tb_" + modelClass.getField("dbName").get(list.get(0));//数据库中的表名
			int size = list.size();//实体类集合长度		
			// One slot per public field except dbName; the last slot is reserved for _id so that
			// it binds to the WHERE placeholder.
			Object params[] = new Object[properties.length - 1];//要更新的参数数组，最后一项为_id
			for (int i = 0; i < size; i++) {//根据实体类集合元素个数循环更新
			
				String sql = "UPDATE " + tableName + " SET ";
				int index = 0;
				list.get(i).getClass().getField("_id").getInt(list.get(i));
				// Elements whose _id is -1 are skipped and not updated.
				if(list.get(i).getClass().getField("_id").getInt(list.get(i)) == -1){
					continue;
				}
				for (Field p : properties) {
					if (p.getName().equals("dbName")) {
						continue;
					}
					if (p.getName().equals("_id")) {
						params[params.length-1] = p.get(list.get(i));
						continue;
					}
					// For example, fields dbName, _id, name and age give "UPDATE tb_user SET
					// name=?,age=? WHERE _id=?" with params [name, age, _id].
					sql += p.getName() + "=?,";
					params[index++] = p.get(list.get(i));
				}
				sql = sql.substring(0, sql.length() - 1) + " WHERE _id=?";
				Log.v("SQL_id="+params[params.length-1], sql);
				database.execSQL(sql, params);
			}
		} finally {
			if (database != null) {//关闭数据库
				database.close();
			}
		}
		return true;
	}

	/**
	 * <p>功              能：根据集合中对象的rid（rtype为1时按cgid）查询model类型表中的数据
	 * <p>参	数   1：数据库model类型
	 * <p>参	数   2：对象集合
	 * <p>返回结果：成功：数据集合，失败：空
	 */
	public static List findlistFromDb(Class<? extends Base> modelClass, List<? extends Base> list) throws Exception {
		List modelList = new ArrayList();
		SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);//打开或者创建数据库
		Cursor cursor = null;
		try {
			// Returns null rather than an empty list when the input list is null or empty.
			if (database == null || list == null || list.size() <= 0) {
				return null;
			}
			Class<?> listClass = list.get(0).getClass();
			String modelTableName = "tb_" + modelClass.getField("dbName").get(modelClass.newInstance());//表名
			String listTableName = "tb_" + listClass.getField("dbName").get(list.get(0));//表名
			int size = list.size();
			String selection = null;
			// Builds an OR chain from each element's rid. An rtype of 1 compares the model table's
			// cgid column and any other rtype compares its rid column; for example, (rtype 1, rid
			// 7) followed by (rtype 0, rid 9) gives "cgid=7 or rid=9". The values are written into
			// the SQL text, not bound as arguments.
			for(int i = 0;i < size ;i++){
				if(list.get(i).getClass().getField("_id").getInt(list.get(i)) == -1){
					continue;
				}
				if(list.get(i).getClass().getField("rtype").getInt(list.get(i)) == 1){
					if(i == 0){			
						selection = "cgid="+list.get(i).getClass().getField("rid").getInt(list.get(i));
					}else{
						selection += " or "+"cgid="+list.get(i).getClass().getField("rid").getInt(list.get(i));
					}
				}else{
					if(i == 0){			
						selection = "rid="+list.get(i).getClass().getField("rid").getInt(list.get(i));
					}else{
						selection += " or "+"rid="+list.get(i).getClass().getField("rid").getInt(list.get(i));
					}
				}
			}
			// When every element is skipped there is no condition, and no row matches.
			if (selection == null) {
				return modelList;
			}
			cursor = database.query(modelTableName, null, selection, null, null, null, null, null);
			// Rows are mapped to models in the same way as in readFromDb.
			while(cursor != null && cursor.moveToNext()) {//取其对应行的数据
				Base model = modelClass.newInstance();
				for(int i = 0; i < cursor.getColumnCount(); i++) {
					String propertyName = cursor.getColumnName(i);
					Field p;
					try {
						p = modelClass.getField(propertyName);
					} catch (NoSuchFieldException e) {
						Log.i("SqlHelper ERROR", "field invalide."+propertyName);
						continue;
					}
					int valueType = getValueType(p.getType());
					switch (valueType) {
					case 1:
						p.set(model, toFieldType(p.getType(), cursor.getLong(i)));
						break;
					case 2:
						p.set(model, cursor.getString(i));
						break;
					case 3:
						p.set(model, toFieldType(p.getType(), cursor.getDouble(i)));
						break;
					}
				}
				modelList.add(model);//添加到结果集里
			}
		}  catch (Exception e) {
			// Errors are only printed, and the rows mapped so far are returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return modelList;
	}
	
	/**
	 * <p>功              能：按_id从数据库中删除数据
	 * <p>参	数   1：数据集合
	 * <p>返回结果：成功：true，失败：false
	 */
	public static boolean deleteFromDb(List<? extends Base> list) throws Exception {
		SQLiteDatabase database = appContext.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);//打开或者创建数据库
		try {
			if (database == null || list == null || list.size() <= 0) {
				return false;
			}
			Class<?> modelClass = list.get(0).getClass();
			String tableName = "tb_" + modelClass.getField("dbName").get(list.get(0));//表名
			int size = list.size();//实体类集合长度
			for (int i = 0; i < size; i++) {//根据实体类集合元素个数循环删除数据库中的内容
				if(list.get(i).getClass().getField("_id").getInt(list.get(i)) == -1){
					continue;
				}
				// Binds the element's _id as a string argument; an _id that matches no row deletes
				// nothing.
				database.delete(tableName, "_id=?", new String[]{String.valueOf(list.get(i)._id)});
			}
		} finally {
			if (database != null) {//关闭数据库
				database.close();
			}
		}
		return true;
	}
}
