/*
 * Builds absolute paths to stored protocol, code and update files by appending the relative
 * directories from GlobalVar to a root directory, and builds asset-relative paths for the bundled
 * copies. The root depends on the cached fileAtSdCard setting, so ContextWrap must also be set up
 * before any absolute path is asked for.
 */
package com.rallevia.hremote.data;

import android.content.Context;

public class FilePathHelper {
	private static Context applicationContext = null;
	private static String absRootDir = null;

	public FilePathHelper(Context context) {
		applicationContext = context;
	}

	public static String getAbsRootDir() {
		if (absRootDir != null) {
			return absRootDir;
		}

		// Before the constructor has run, the root is empty and every path below comes out
		// relative, e.g. "/com.rallevia.hremote/remote/x.xml".
		if (applicationContext == null)
			return "";

		// The setting is read on every call, so a change made through ContextWrap.updateSetting
		// moves all later paths.
		boolean isAtSD = ContextWrap.getSettings().fileAtSdCard;
		if (isAtSD) {
			return applicationContext.getExternalFilesDir(null).getAbsolutePath();
		} else {
			return applicationContext.getFilesDir().getAbsolutePath();
		}
	}

	/**
	 * The relative directories in GlobalVar start with "/", so plain concatenation gives, for
	 * example, root + "/com.rallevia.hremote/remote".
	 */
	public static String getAbsDirOf(String relativePath) {
		return getAbsRootDir() + relativePath;
	}

	public static String getAbsUpdateFilePath(String Name) {
		return getAbsDirOf(GlobalVar.CONF_UPDATE_ROOT_DIR) + "/" + Name;
	}

	public static String getAbsProtocolFilePath(String protocolName) {
		return getAbsDirOf(GlobalVar.CONF_PROTOCOL_DIR) + "/" + protocolName + ".xml";
	}

	public static String getAbsProtocolFilePathWithoutxml(String protocolName) {
		return getAbsDirOf(GlobalVar.CONF_PROTOCOL_DIR) + "/" + protocolName;
	}

	/**
	 * For example, "abc" gives root + "/com.rallevia.hremote/remote/abc.xml".
	 */
	public static String getAbsCodeFilePath(String codeNameString) {
		return getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR) + "/" + codeNameString + ".xml";
	}

	public static String getAbsCodeFilePathWithoutxml(String codeNameString) {
		return getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR) + "/" + codeNameString;
	}

	/**
	 * Asset paths have no leading slash because they are relative to the assets root, as
	 * AssetManager.open expects.
	 */
	public static String getAssetProtocolFilePath(String protocolName) {
		return "protocol" + "/" + protocolName + ".xml";
	}

	public static String getAssetCodeFilePath(String codeName) {
		return "remote" + "/" + codeName + ".xml";
	}
}
