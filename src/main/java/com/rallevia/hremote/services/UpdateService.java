/*
 * Fetches device, brand, protocol and region lists from one fixed server on a background thread
 * and stores entries not yet in the local database. Each update method sends a GET through Http
 * tagged with a numeric what, and the single shared listener switches on that tag when the result
 * arrives. Protocols take two hops: the list response (what 3) starts one file download per
 * unknown protocol, and only that download's completion (what 5) writes its row, so a download
 * that never finishes leaves no record. Region results (what 4) match no case and are dropped;
 * code results (what 6) come only from updateCode, which onStart never calls.
 */
package com.rallevia.hremote.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Brand;
import com.rallevia.hremote.data.sql.model.Code;
import com.rallevia.hremote.data.sql.model.Device;
import com.rallevia.hremote.data.sql.model.Protocol;
import com.rallevia.hremote.util.net.Http;
import com.rallevia.hremote.util.net.HttpParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpdateService extends Service {
	
	private static final String TAG = "UpdateService";
	
	private IBinder binder = new LocalBinder();
	
	/**
	 * Shared by every request here, including the protocol downloads started from inside it, so
	 * the what field is the only thing that tells responses apart.
	 */
	private final Http.NetActionListener listener = new Http.NetActionListener() {
		
		@Override
		public void onNetProgressChanged(float curProgress, HttpParameter param) { }
		
		@Override
		public void onNetFinished(String result, HttpParameter param) {
			switch (param.what) {
			case 1:
				try {
					// Each entry is inserted on its own and only when no stored device has its
					// did, so a repeated run adds nothing twice. The try wraps the whole loop, so
					// one parse or insert failure stops the rest of the batch while rows already
					// inserted stay.
					List<Device> devices = Device.jsonToObject(result);
					for (int i = devices.size() - 1; i >= 0; i--) {
						Device device = Device.getDevice(devices.get(i).did);
						if (device == null) {
							// subList(i, i + 1) hands insertToDb a one-element list holding just
							// this entry.
							SqlHelper.insertToDb(devices.subList(i, i + 1));
						}
					}
				} catch (Exception e) { e.printStackTrace(); }
				
				break;
			case 2:
				try {
					// Same one-by-one insert as the devices, keyed by bid instead of did.
					List<Brand> brands = Brand.jsonToObject(result);
					for (int i = brands.size() - 1; i >= 0; i--) {
						Brand brand = Brand.getBrand(brands.get(i).bid);
						if (brand == null) {
							SqlHelper.insertToDb(brands.subList(i, i + 1));
						}
					}
				} catch (Exception e) { e.printStackTrace(); }
				break;
				
			case 3:
				try {
					List<Protocol> protocols = Protocol.jsonToObject(result);
					for (int i = protocols.size() - 1; i >= 0; i--) {
						Protocol protocol = Protocol.getProtocol(protocols.get(i).pid);
						if (protocol == null) {
							// Example: a name of "../x" gives protocolDir + "/../x.xml", which
							// resolves outside the directory and is skipped. An IOException thrown
							// while canonicalizing ends the whole batch through the catch below.
							String protocolDir = FilePathHelper.getAbsDirOf("/com.rallevia.hremote/protocol");
							String protocolFile = protocolDir + "/" + protocols.get(i).name + ".xml";
							if (!isInsideDir(protocolDir, protocolFile)) {
								Log.e(TAG, "Skipping protocol with invalid name: " + protocols.get(i).name);
								continue;
							}
							// Download the protocol file; it is stored once the download finishes (what = 5)
							HttpParameter parameter = new HttpParameter();
							parameter.url = protocols.get(i).path;
							parameter.what = 5;
							parameter.listener = UpdateService.this.listener;
							// arg2 is the target file; arg3 carries the Protocol through to case
							// 5, where it is finally stored.
							parameter.arg2 = protocolFile;
							parameter.arg3 = protocols.get(i);
			                Http downloadProtocol = new Http(parameter);
			                downloadProtocol.downloadToFile();
						}
					}
				} catch (Exception e) { e.printStackTrace(); }
				break;
			case 5:
				Protocol protocol = (Protocol) param.arg3;
				// The download URL held in path is replaced by the file name relative to the
				// protocol directory, e.g. name "nec" becomes "nec.xml".
				protocol.path = protocol.name + ".xml";
				List<Protocol> ps = new ArrayList<Protocol>();
				ps.add(protocol);
				try {
					SqlHelper.insertToDb(ps);
				} catch (Exception e) { e.printStackTrace(); }
				break;
				
			case 6:
				try {
					// Unlike the other cases, the whole list goes to insertToDb without checking
					// for entries already stored.
					List<Code> codesList = Code.jsonToObject(result);
					SqlHelper.insertToDb(codesList);
				} catch (Exception e) { e.printStackTrace(); }
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onNetError(String error, HttpParameter param) {
			// Only the URL is logged; the error text is discarded and nothing is retried.
			Log.e("NET_ERROR", param.url);
		}
	};

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
	 * separator keeps a sibling such as "protocolX" from passing as inside "protocol".
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String file = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.startsWith(prefix);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);
		
		// The four requests are issued in this order on one new thread, each after the previous
		// call returns, keeping the network calls off the main thread; every onStart starts
		// another such thread.
		Thread thread = new Thread() {
			public void run() {
				updateDevices();
				updateBrands();
				updateProtocols();
				updateRegion();
			}
		};
		thread.start();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags) {
		Log.i(TAG, "onStartCommand");
		return START_STICKY;
	}

	/**
	 * Lets a client in the same process that bound through onBind reach the running instance;
	 * getService is package-private.
	 */
	public class LocalBinder extends Binder {
		UpdateService getService() {
            return UpdateService.this;
        }
	}
	
    public void updateDevices() {
        HttpParameter parameter = new HttpParameter();
        // The update methods differ only in URL and what code, and each what value must match a
        // case in listener to be handled.
        parameter.url = "http://203.0.113.10/everycontrol/get_deviceAll";
        parameter.what = 1;
        parameter.listener = listener;
        Http deviceUpdateHttp = new Http(parameter);
        deviceUpdateHttp.get();
    }
    
    public void updateBrands() {
        HttpParameter parameter = new HttpParameter();
        parameter.url = "http://203.0.113.10/everycontrol/get_brandAll";
        parameter.what = 2;
        parameter.listener = listener;
        Http brandUpdateHttp = new Http(parameter);
        brandUpdateHttp.get();
    }
    
    public void updateProtocols() {
    	HttpParameter parameter = new HttpParameter();
    	parameter.url = "http://203.0.113.10/everycontrol/get_protocolAll";
    	parameter.what = 3;
    	parameter.listener = listener;
    	Http protocolUpdateHttp = new Http(parameter);
    	protocolUpdateHttp.get();
    }
    
    public void updateRegion() {
        HttpParameter parameter = new HttpParameter();
        parameter.url = "http://203.0.113.10/everycontrol/get_regionsAll";
        parameter.what = 4;
        parameter.listener = listener;
        Http deviceUpdateHttp = new Http(parameter);
        deviceUpdateHttp.get();
    }
    
    public void updateCode() {
        HttpParameter parameter = new HttpParameter();
        parameter.url = "http://203.0.113.10/everycontrol/get_codeAll";
        parameter.what = 6;
        parameter.listener = listener;
        Http deviceUpdateHttp = new Http(parameter);
        deviceUpdateHttp.get();
    }
}
