/*
 * Base remote control that loads a protocol file and a code file into ids held by remoteLib. It
 * turns key values into waveform bytes with those ids and plays the bytes through the shared
 * AudioDevice. Files are read from assets until the copylib_finish preference is set, and from app
 * storage after that; the bytes pass through DesSecurity.Decrypt before loading. The static
 * context must be set before any instance is built, because the constructor hands it to
 * AudioDevice.
 */
package com.rallevia.hremotelib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Remote {
	public static Context  context = null;
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context appContext) {
		context = appContext;
	}
	
	AudioDevice device = null;
	RemoteLibJni remoteLib = null;
	
	/**
	 * Ids returned by remoteLib; 0 means not loaded, and the key methods need both ids to be
	 * positive.
	 */
	int  remoteProtocol = 0;
    int  remoteCode = 0;
    int  codeType = 0;
    boolean  sharedIds = false;
    
    /**
     * Each instance gets its own RemoteLibJni but shares the singleton AudioDevice.
     */
    public Remote() {
    	AudioDevice.setContext(context);
		device = AudioDevice.getInstance();
		remoteLib = new RemoteLibJni();
	}
    
    public Remote(String controlFile) {
        this();
        initRemote(controlFile, null, 0);
    }

    public Remote(String protocolFile, String codeFile, int type) {
    	this();  
        initRemote(protocolFile, codeFile, type);
    }

    /**
     * Types 1 and 3 through 7 load with code type 0, and REMOTE_AIR loads with 1. Any other type
     * loads nothing, so both ids stay 0 and processKey returns false.
     */
    public Remote(int remoteType, String codeFile, String protocolFile) {
    	this();
        switch (remoteType) {
        case REMOTE_TV:
        case REMOTE_STB:
        case REMOTE_DVD:
        case REMOTE_FAN:
        case REMOTE_PJR:
    	case REMOTE_SLR:
            this.initRemote(protocolFile, codeFile, 0);
            break;

        case REMOTE_AIR:
            this.initRemote(protocolFile, codeFile, 1);
            break;
        }
    }
    

    public boolean processKey(short keyValue) {
        boolean ret = false;

        // Returns false without sending when either id is 0 or remoteLib returns no wave data.
        if (remoteProtocol > 0 && remoteCode > 0) {                
            byte[]  waveData = this.remoteLib.processKey(remoteProtocol, remoteCode, codeType, keyValue);
            if (waveData != null) {

                device.sendData(waveData, waveData.length);
                ret = true;            
            }  
        }
        return ret;       
    }
    
    /**
     * Returns the raw code bytes for a key without playing them, or null when either id is
     * missing.
     */
    public byte[]  getCode(short keyValue) {
        if (remoteProtocol > 0 && remoteCode > 0) {
            return this.remoteLib.getCode(remoteProtocol, remoteCode, codeType, keyValue);
        }
        return null;     
    }
    
    /**
     * Plays code bytes supplied by the caller using only the protocol id; null or empty data
     * returns false.
     */
    public boolean processCode(byte[]  codeData) {
        boolean ret = false;
        if (codeData == null) {
        	return ret;
        }
        if (remoteProtocol > 0 && codeData.length > 0) {                
            byte[]  waveData = this.remoteLib.processCode(remoteProtocol, codeData);
            if (waveData != null) {
                device.sendData(waveData, waveData.length);
                ret = true;            
            }  
        }
        return ret;       
    }
    
    public int setAirStatus(AirRemoteStatus stat) {
        return remoteLib.setAirStatus(remoteCode, stat);
    }

    public AirRemoteStatus getAirStatus() {
        return remoteLib.getAirStatus(remoteCode);
    }
    public AirRemoteStatus  getAirNextStatus(short value) {
    	return remoteLib.getAirNextStatus(remoteProtocol, remoteCode, value);
    }
    
    /**
     * The code is freed with the code type it was loaded with. Ids shared through RemoteManager
     * stay loaded: the manager frees them.
     */
    public void release() {    
        if (remoteProtocol > 0 && !sharedIds) {
        	remoteLib.freeProtocol(remoteProtocol);
        }        
        if (remoteCode > 0 && !sharedIds) {
        	remoteLib.freeCode(remoteCode, codeType);
        } 
    }
   
    /**
     * codeType is set even when codeFile is null, because loadCode sets it only for a non-null
     * file.
     */
    public void initRemote(String protocolFile, String codeFile, int type) {
    	codeType = type;
    	remoteProtocol = this.loadProtocol(protocolFile);
    	remoteCode = this.loadCode(codeFile, type);    	
    }
    
    /**
     * These ids are owned elsewhere, so release skips freeing them.
     */
    public void initRemote(int protocolId, int codeId, int type) {
    	sharedIds = true;
    	codeType = type;
    	remoteProtocol = protocolId;
    	remoteCode = codeId;    
    }
    
    public int loadProtocol(String protocolFile) {
    	int ret = 0;
    	if (protocolFile != null) {    	
	    	// A name "abc" reads protocol/abc.xml, relative to the root that readXmlFile picks.
	    	String file = "protocol/" + protocolFile + ".xml";   	
	    	byte[] buff = readXmlFile(file);
	    	if (buff != null) {
	    		ret = remoteLib.loadProtocolFromXml(buff, buff.length);    
	        }	    
    	}
        return ret;
    }

    /**
     * Returns 0 for a null name or when reading fails; otherwise it returns the id from remoteLib.
     */
    public int loadCode(String codeFile, int type) {
    	int ret = 0;
    	if (codeFile != null) {       	
	    	this.codeType = type;
	    	String file = "remote/" + codeFile + ".xml";
	    	byte[] buff = readXmlFile(file);
	    	if (buff != null) {
	    		ret = remoteLib.loadCodeFromXml(buff, buff.length, type);
	    		
	    	}	
    	}
    	return ret;
    }

    private byte[] readXmlFile(String file) {
    	InputStream  xmlStream = null; 
    	byte[] buff = null;   	
    	SharedPreferences prefs = context.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);	
		boolean cpfinish = prefs.getBoolean("copylib_finish", false);		
		boolean fileAtSdCard = prefs.getBoolean("fileAtSdCard", false);
		String strPath;
    	try {
    	    // Before the copy flag is set, paths are asset-relative. Afterwards they sit under
    	    // <files dir>/<package name>/, taken from external files when fileAtSdCard is set, so
    	    // remote/abc.xml is read from <files dir>/<package name>/remote/abc.xml.
    	    if(cpfinish == false){
    	        xmlStream = context.getAssets().open(file);    		
    	    }else{
    	       
    	        if(fileAtSdCard){
    	            strPath = context.getExternalFilesDir(null).getAbsolutePath()+"/"+ context.getPackageName()+"/";               
    	        }else{
    	            strPath = context.getFilesDir().getAbsolutePath() + "/" + context.getPackageName() + "/";
    	           
    	        }    		
    	    	xmlStream = new FileInputStream(new File(strPath+file));   	      
    	    }
    		// available() sizes the buffer, and readFully then fills exactly that many bytes.
    		buff  = new byte[xmlStream.available()];    		
    		new DataInputStream(xmlStream).readFully(buff);
    		
    	
    		// The key is fetched before Decrypt, and the decrypted bytes replace buff.
    		DesSecurity.getKeyCode();
    		buff = DesSecurity.Decrypt(buff);
           
		} catch (IOException e) {			
			e.printStackTrace();
		}		
		if ( xmlStream != null ) {     	  	
        	try {
				xmlStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }   
		
		return buff;   
    }
    /**
     * Device type codes used by the type-switching constructor, MultiRemote.addRemote and
     * RemoteManager.
     */
    public static final int REMOTE_TV = 1;
    public static final int REMOTE_AIR = 2;    
    public static final int REMOTE_STB = 3;
    public static final int REMOTE_DVD = 4;
    public static final int REMOTE_FAN = 5;
    public static final int REMOTE_PJR = 6;
    public static final int REMOTE_SLR = 7;
}
