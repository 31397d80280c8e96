/*
 * Replaces the native asset listing on SDK 34 and later. Each listed path is cut at its first
 * slash, and repeated names are dropped.
 */
package com.rallevia.hremote;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric's AssetManager.list(dir) names every file below dir by its path
 * ("a/b/c.png"); Android names only the entries directly in dir ("a"). This gives Android's answer,
 * so UpdateManagerService copies its asset folder as it does on a device.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		// LinkedHashSet keeps the first-seen order and removes the repeats left when several files
		// share one top folder.
		Set<String> names = new LinkedHashSet<String>();
		for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
			int slash = name.indexOf('/');
			names.add(slash < 0 ? name : name.substring(0, slash));
		}
		return names.toArray(new String[0]);
	}
}
