/*
 * Tests the app's SQLite layer and model parsing under Robolectric. Before each test
 * SqlHelper.initDatabaseSystem runs, and the MaintainDB test shows that call drops earlier
 * Userremote rows, so no test sees another's inserts. The tests store, read, update, look up and
 * clear rows through SqlHelper's static methods, keep user remotes across a fresh database with
 * MaintainDB, and build models from XML files and from server-style JSON answers. The last ones
 * check the button order in Pannel, the format of GlobalVar.gettime, typed settings written
 * through ContextWrap and the screen size reported by SystemStates.
 */
package com.rallevia.hremote.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.XmlToModel;
import com.rallevia.hremote.data.sql.model.Base;
import com.rallevia.hremote.data.sql.model.Brand;
import com.rallevia.hremote.data.sql.model.Code;
import com.rallevia.hremote.data.sql.model.Device;
import com.rallevia.hremote.data.sql.model.Panel;
import com.rallevia.hremote.data.sql.model.Protocol;
import com.rallevia.hremote.data.sql.model.Remoteinfo;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.data.sql.model.Version;
import com.rallevia.hremote.util.MaintainDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SqlHelper, XmlToModel, the models' JSON parsers, MaintainDB, Pannel ordering and GlobalVar.gettime. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void copyDatabase() {
		new SqlHelper(app).initDatabaseSystem();
	}

	/**
	 * Builds an unsaved user remote with only name, rid and rtype set; the other fields keep their
	 * Java defaults.
	 */
	private static Userremote remote(String name, int rid, int rtype) {
		Userremote r = new Userremote();
		r.name = name;
		r.rid = rid;
		r.rtype = rtype;
		return r;
	}

	@Test
	public void sqlHelperStoresFindsClearsAndCopies() throws Exception {
		// One remote with rtype 1 and one with rtype 0, so that findlistFromDb below takes both of
		// its lookup paths.
		assertTrue(SqlHelper.insertToDb(Arrays.asList(remote("TV", 101, 1), remote("Box", 3001, 0))));
		// Ordering by _id makes index 1 the second insert, Box, which is renamed and then read
		// back by its rid 3001.
		List<Userremote> stored = SqlHelper.readFromDb(Userremote.class, null, null, null, "_id");
		assertEquals(2, stored.size());
		stored.get(1).name = "Cable";
		SqlHelper.updateDb(stored);
		assertEquals("Cable", Userremote.getUserremote(3001).name);

		// rtype 1 finds the code group by cgid (two members), rtype 0 the row by rid
		List<Remoteinfo> found = SqlHelper.findlistFromDb(Remoteinfo.class, stored);
		// The seed data must hold exactly two Remoteinfo rows with cgid 101 and one with rid 3001
		// for this count to hold.
		assertEquals(3, found.size());
		for (Remoteinfo r : found) {
			assertTrue(r.cgid == 101 || r.rid == 3001);
		}

		SqlHelper.clearDb(Userremote.class);
		assertTrue(SqlHelper.readFromDb(Userremote.class).isEmpty());
		// no patch file is shipped: the data stays as it is
		int devices = SqlHelper.readFromDb(Device.class).size();
		new SqlHelper(app).patchDbWithFile(null);
		assertEquals(devices, SqlHelper.readFromDb(Device.class).size());

		// copyFile takes an asset name and a destination path; matching the asset's bytes shows
		// the copy is exact.
		File out = new File(app.getCacheDir(), "dbversion.txt");
		SqlHelper.copyFile("dbversion.txt", out.getPath());
		InputStream in = app.getAssets().open("dbversion.txt");
		assertArrayEquals(in.readAllBytes(), Files.readAllBytes(out.toPath()));
		in.close();
	}

	@Test
	public void maintainDbKeepsUserRemotesAcrossCopy() throws Exception {
		SqlHelper.insertToDb(Arrays.asList(remote("Living room", 1001, 1)));
		MaintainDB maintain = new MaintainDB(app);
		maintain.backupUserData();
		// A second database setup drops the remote, as assertNull proves, before restoreUserData
		// puts it back from the backup.
		new SqlHelper(app).initDatabaseSystem();
		assertNull(Userremote.getUserremote(1001));
		maintain.restoreUserData();
		assertEquals("Living room", Userremote.getUserremote(1001).name);
	}

	@Test
	public void xmlToModelBuildsModels() throws Exception {
		File xml = new File(app.getCacheDir(), "brands.xml");
		FileOutputStream os = new FileOutputStream(xml);
		// The resource element names the model class and the node to read. Only brand nodes become
		// Brand objects, so the other element is skipped and the result holds bids 7 and 9 in
		// document order.
		os.write(("<root><resource className=\"" + Brand.class.getName() + "\" nodeName=\"brand\">"
				+ "<brand bid=\"7\" name=\"Haier\" alias=\"haier\"/><other bid=\"8\"/><brand bid=\"9\"/></resource></root>").getBytes("UTF-8"));
		os.close();
		List<Object> brands = new XmlToModel(xml.getPath()).parse();
		assertEquals(2, brands.size());
		Brand first = (Brand) brands.get(0);
		assertEquals(7, first.bid);
		assertEquals("Haier", first.name);
		assertEquals(9, ((Brand) brands.get(1)).bid);
		// A file that does not exist gives an empty list, not an exception.
		assertTrue(new XmlToModel(new File(app.getCacheDir(), "none.xml").getPath()).parse().isEmpty());
	}

	@Test
	public void jsonParsersReadServerAnswers() throws Exception {
		// one entry holding the keys every parser reads
		JSONObject e = new JSONObject();
		// Each int key gets its 1-based position: brand_id 1, protocol_id 3, code_version 5,
		// model_id 6, model_cgid 7, panel_id 8, id 9, which are the numbers asserted below.
		String[] ints = {"brand_id", "device_id", "protocol_id", "code_id", "code_version", "model_id", "model_cgid", "panel_id", "id"};
		for (int i = 0; i < ints.length; i++) {
			e.put(ints[i], i + 1);
		}
		String[] texts = {"brand_alias", "brand_name", "description", "device_alias", "device_name", "device_description",
				"protocol_name", "protocol_path", "protocol_description", "code_alias", "code_name", "code_path", "code_description",
				"pair_code1", "pair_code2", "model_name", "model_description", "panel_name", "panel_store_path",
				"panel_picture_path", "panel_description", "title", "message", "datetime"};
		for (String t : texts) {
			// Each text value is its key plus "_v", so an asserted value shows which key a field
			// was read from.
			e.put(t, t + "_v");
		}
		// results holds the entry twice while count says 1; Device's index 1 shows that parser
		// reads every result, while PairData stops after count.
		String answer = new JSONObject().put("count", 1).put("results", new JSONArray().put(e).put(e)).toString();

		assertEquals(1, Brand.jsonToObject(answer).get(0).bid);
		assertEquals("device_name_v", Device.jsonToObject(answer).get(1).name);
		assertEquals(3, Protocol.jsonToObject(answer).get(0).pid);
		Code code = Code.jsonToObject(answer).get(0);
		assertEquals(5, code.version);
		assertEquals("pair_code2_v", code.code2);
		Remoteinfo info = Remoteinfo.jsonToObject(answer).get(0);
		assertEquals(6, info.rid);
		assertEquals(7, info.cgid);
		assertEquals("model_name_v", info.type);
		SystemMessage message = SystemMessage.jsonToObject(answer).get(0);
		assertEquals(9, message.smid);
		// A parsed message comes back marked NOT_READ, and the new-message count here matches
		// count, 1.
		assertEquals(GlobalVar.NOT_READ, message.status);
		assertEquals(1, SystemMessage.getNewSystemMessageCount(answer));
		// PairData reads "count" entries only
		List<PairData> pairs = PairData.stringToJsonData(answer);
		assertEquals(1, pairs.size());
		assertEquals(8, pairs.get(0).panel_id);
		assertEquals("panel_store_path_v", pairs.get(0).panel_store_path);

		// Panel reads its list from the "pannels" key, with pid and path per entry.
		Panel panel = Panel.jsonToObject("{\"pannels\":[{\"pid\":4,\"path\":\"p/4.xml\"}]}").get(0);
		assertEquals(4, panel.pid);
		assertEquals("p/4.xml", panel.path);

		Version v = Version.jsonToObject("{\"new_version\":\"kxg_V1.8.0:00\",\"url\":\"http://127.0.0.1/a.apk\",\"flag\":1,\"update_log\":\"fixes\"}");
		assertEquals("kxg_V1.8.0:00", v.version);
		assertEquals(1, v.flag);
		// An answer with only new_version gives null instead of a partly filled Version.
		assertNull(Version.jsonToObject("{\"new_version\":\"x\"}"));
	}

	@Test
	public void pannelSortsByZOrderAndTimeIsFormatted() {
		Pannel pannel = new Pannel();
		// Orders 3, -1, 1, 3 for keys k0 to k3. An ascending sort gives k1, k2, k0, k3, and the
		// two 3s keep their insertion order, so the sort must be stable.
		int[] orders = {3, -1, 1, 3};
		for (int z : orders) {
			PButton b = new PButton();
			b.z_order = z;
			b.key = "k" + pannel.buttons.size();
			pannel.buttons.add(b);
		}
		pannel.sortButtons();
		List<String> keys = new ArrayList<String>();
		for (PButton b : pannel.buttons) {
			keys.add(b.key);
		}
		assertEquals(Arrays.asList("k1", "k2", "k0", "k3"), keys);

		// Year, then month and day without padding, then hours and minutes with two digits each.
		assertTrue(GlobalVar.gettime().matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{2}:\\d{2}"));
	}

	@Test
	public void stringSettingsTakeTheFieldTypeAndStatesReadTheDisplay() throws Exception {
		// Built for its side effect; the settings are then reached through static calls.
		new ContextWrap(app);
		// Values arrive as strings and take the field's type: "3" becomes the int 3 and "true" the
		// boolean true, both in memory and in the hremote_setting preferences.
		ContextWrap.updateSetting("newsCount", "3");
		ContextWrap.updateSetting("hasNews", "true");
		assertEquals(3, ContextWrap.getSettings().newsCount);
		assertTrue(ContextWrap.getSettings().hasNews);
		assertEquals(3, app.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).getInt("newsCount", 0));
		assertTrue(app.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).getBoolean("hasNews", false));

		assertEquals(app.getResources().getDisplayMetrics().widthPixels, SystemStates.getInstance().getScreen_width());
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, SystemStates.getInstance().getScreen_height());
		assertTrue(SystemStates.getInstance().getScreen_width() > 0);
	}

	/** A model with field types the seed tables do not use. */
	public static class Flag extends Base {
		/**
		 * A boolean and boxed Long and Double columns; their reads go through the same SqlHelper
		 * path as the seed models.
		 */
		public boolean lit;
		public Long total;
		public Double ratio;

		/**
		 * dbName "flag" maps to the tb_flag table that the test creates by hand.
		 */
		public Flag() {
			dbName = "flag";
		}
	}

	@Test
	public void modelsReadEveryFieldTypeAndClonesKeepTheirKeys() throws Exception {
		// The seed database has no table for Flag, so one is created in hremote.db before
		// SqlHelper uses it.
		SQLiteDatabase db = app.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE tb_flag (_id INTEGER PRIMARY KEY AUTOINCREMENT, lit INTEGER, total INTEGER, ratio REAL)");
		db.close();
		Flag flag = new Flag();
		flag.lit = true;
		flag.total = 5000000000L;
		flag.ratio = 0.25;
		SqlHelper.insertToDb(Arrays.asList(flag));
		List<Flag> flags = SqlHelper.readFromDb(Flag.class);
		assertEquals(1, flags.size());
		assertTrue(flags.get(0).lit);
		// 5000000000 is above Integer.MAX_VALUE (2147483647), so this passes only if the column is
		// read as a long.
		assertEquals(Long.valueOf(5000000000L), flags.get(0).total);
		assertEquals(Double.valueOf(0.25), flags.get(0).ratio);

		// A seed brand with a non-zero key, so the equality shows that clone carries bid over.
		Brand brand = (Brand) SqlHelper.readFromDb(Brand.class).get(0);
		assertTrue(brand.bid != 0);
		assertEquals(brand.bid, brand.clone().bid);
	}
}
