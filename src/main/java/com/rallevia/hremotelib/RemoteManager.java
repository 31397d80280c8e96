/*
 * Process-wide cache that loads each protocol and code file once, keyed by file name. It builds
 * Remote objects or extends a MultiRemote from the cached ids. Air codes are loaded anew on every
 * request, and their ids are recorded in airCodes so finalize can free each mapped code id with
 * the matching code type. processKey does not send at once: it posts the key to KeyHandler, which
 * calls the remote's processKey on the looper thread where the handler was created.
 */
package com.rallevia.hremotelib;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class RemoteManager {
	public HashMap<String, Integer>  mapProtocol = null;
	public HashMap<String, Integer>  mapCode = null;
	private HashSet<Integer>  airCodes = new HashSet<Integer>();
	
	public KeyHandler   keyHandle = null;
	
	public static final int REMOTE_MANAGER_KEY_MSG = 10000;
	
	public static class KeyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {		
			if (msg.what == REMOTE_MANAGER_KEY_MSG && msg.obj != null) {
				Remote  remote = (Remote)msg.obj;
				remote.processKey((short)msg.arg1);				
			}
			super.handleMessage(msg);
		}
	}
	
	public static RemoteManager manager = null;
	
	private RemoteManager() {
		mapProtocol = new HashMap<String, Integer>();
		mapCode = new HashMap<String, Integer>();	
		
		keyHandle = new KeyHandler();
	}
	
	public static RemoteManager getInstance() {
		if (manager == null) {
			manager = new RemoteManager();
		}
		return manager;
	}
	
	public Remote  getRemote(String proFile, String codeFile, int remoteType) {
		Integer protocolId = 0;
		Integer codeId = 0;		
		// A bare Remote is used only to load files. Its ids are then set through initRemote(int,
		// int, int), which marks them shared, so the remote's release leaves them to this manager.
		Remote  remote = new Remote();
		
		protocolId = mapProtocol.get(proFile);
		// A failed load also stores 0 in the map, so that file name is not loaded again.
		if (protocolId == null) {
			protocolId = remote.loadProtocol(proFile);
			mapProtocol.put(proFile, protocolId);
		}
		int codeType = 0;
		if (remoteType == Remote.REMOTE_AIR) {
			codeType = 1;
			// Each air request gets its own code id, and the map keeps only the latest id under
			// that name.
			codeId = remote.loadCode(codeFile, codeType);
			mapCode.put(codeFile, codeId);			
			airCodes.add(codeId);
		} else {
			codeId = mapCode.get(codeFile);
			if (codeId == null) {
				codeId = remote.loadCode(codeFile, codeType);
				mapCode.put(codeFile, codeId);
			}		
		}
		remote.initRemote(protocolId, codeId, codeType);
		
		return remote;
	}
	
	public void addRemote(String proFile, String codeFile,
			int codeType, MultiRemote multi, int intervalTime)	{
		Integer protocolId = 0;
		Integer codeId = 0;
		
		protocolId = mapProtocol.get(proFile);
		if (protocolId == null) {
			protocolId = multi.loadProtocol(proFile);
			mapProtocol.put(proFile, protocolId);
		}
		int codeLoadType = 0;
		// codeType is compared with the device type REMOTE_AIR and then converted to code load
		// type 1 or 0.
		if (codeType == Remote.REMOTE_AIR) {
			codeLoadType = 1;
			codeId = multi.loadCode(codeFile, codeLoadType);
			mapCode.put(codeFile, codeId);			
			airCodes.add(codeId);
		} else {
			codeId = mapCode.get(codeFile);
			if (codeId == null) {
				codeId = multi.loadCode(codeFile, codeLoadType);
				mapCode.put(codeFile, codeId);
			}		
		}
		
		multi.addRemote(protocolId, codeId, codeLoadType,intervalTime);				
	}
	
	public void processKey(Remote remote, short keyValue) {
		if (keyHandle != null) {
			// The short key travels in arg1 and is cast back to short in handleMessage.
			Message msg = keyHandle.obtainMessage(REMOTE_MANAGER_KEY_MSG, keyValue, 0, remote);
			msg.sendToTarget();				
		}
	}
	
		
	@Override
	protected void finalize() {
		Integer  protocolId = 0;
		Integer  codeId = 0;
		
		RemoteLibJni remoteLib = new RemoteLibJni();
		
		// Frees every positive id in the maps; a code id found in airCodes is freed with code type
		// 1, and any other with 0.
		Iterator<String>  iter = mapProtocol.keySet().iterator();
		while (iter.hasNext()) {
			protocolId = mapProtocol.get(iter.next());
			if (protocolId > 0) {
				remoteLib.freeProtocol(protocolId);				
			}			
		}
		
		iter = mapCode.keySet().iterator();
		while (iter.hasNext()) {
			codeId = mapCode.get(iter.next());
			if (codeId > 0) {
				remoteLib.freeCode(codeId, airCodes.contains(codeId) ? 1 : 0);
			}
		}
	}	
}
