/*
 * Combines several protocol and code pairs into one multi-code handle held in multiCode, and every
 * later key, status and release call passes that handle to remoteLib. Each add call replaces the
 * handle with the value returned from remoteLib, starting from 0. For air remotes, processKey
 * first asks for the status a key would produce, and it drops keys whose feature is empty in that
 * status.
 */
package com.rallevia.hremotelib;

import java.io.Serializable;

public class MultiRemote extends Remote implements Serializable{
	private static final long serialVersionUID = 5644079394622455640L;
	
	public int multiCode = 0;	
	public int remoteType = -1;
	
	public MultiRemote() {
		super();
	}
	
	public int getRemoteType() {
		return remoteType;
	}
	
	/**
	 * Maps the device type to code type 0 or 1, where only REMOTE_AIR gives 1. An unknown type
	 * returns -1 before anything is loaded, but remoteType has already been set to it.
	 */
	public int addRemote(int type, String codeFile, String protocolFile, int intervalTime) {
		int ret = -1;
		int codeType = 0;	
		remoteType = type;	
		switch (type) {
		case REMOTE_TV:
		case REMOTE_STB:
		case REMOTE_DVD:
		case REMOTE_FAN:
		case REMOTE_PJR:
		case REMOTE_SLR:
			codeType = 0;
			break;
		case REMOTE_AIR:
			codeType = 1;			
			break;
		default:
			return ret;
		} 
		int protocolId = this.loadProtocol(protocolFile);
		int codeId = this.loadCode(codeFile, codeType);
		multiCode = remoteLib.addMultiCode(multiCode, protocolId, codeId, codeType, intervalTime);

		ret = 0;
		return ret;
	}
	
	/**
	 * Takes ids that were already loaded, such as the cached ones from RemoteManager, and only
	 * extends the handle.
	 */
	public int addRemote(int protocolId, int codeId, int codeType, int intervalTime) {		
		multiCode = remoteLib.addMultiCode(multiCode, protocolId, codeId, codeType, intervalTime);
		return 0;
	}
	
	private boolean allowProcessKey(short keyValue) {
		boolean ret = false;		
		AirRemoteStatus pStatus = new AirRemoteStatus();
		
		pStatus = getAirNextStatusMulti(keyValue);		
		// The power key 0x100 always goes on to the feature checks; any other key does so only
		// when the predicted power is not "off". Keys 0x102 and 0x103 need a temperature, 0x104 a
		// speed, 0x105 a swing and 0x106 a position, each non-empty; every other key passes.
		if (keyValue == 0x100 || pStatus.powerStatus.equals("off") == false ) {
			if (keyValue == 0x102 || keyValue == 0x103) {
				if (pStatus.airTemperature != null && pStatus.airTemperature.length() > 0) {
					ret = true;
				}
			} else if (keyValue == 0x104) {
				if (pStatus.windySpeed != null && pStatus.windySpeed.length() > 0) {
					ret = true;
				}
			} else if (keyValue == 0x105) {
				if (pStatus.airSwing != null && pStatus.airSwing.length() > 0) {
					ret = true;
				}
			} else if (keyValue == 0x106) {
				if (pStatus.swingPosition != null && pStatus.swingPosition.length() > 0) {
					ret = true;
				}		
			} else {
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean processKey(short keyValue) {
		boolean ret = false;
		if (remoteType == REMOTE_AIR) {
			if (allowProcessKey(keyValue) == false) {
				return false;
			}
		} 
		// A handle of 0 means nothing has been added, so nothing is sent and false is returned.
		if (multiCode > 0) {
			byte[]  waveData = remoteLib.processKeyMultiCode(multiCode, keyValue);
			if (waveData != null) {
				device.sendData(waveData, waveData.length);
				ret = true;
			}
		}
		return ret;
	}
	
	public AirRemoteStatus getAirNextStatusMulti(short keyValue) {
		return remoteLib.getAirNextStatusMulti(multiCode, keyValue);			
	}
	@Override
	public int setAirStatus(AirRemoteStatus stat) {
		return remoteLib.setAirStatusMultiCode(multiCode,  stat);
	}
	@Override
	public AirRemoteStatus getAirStatus() {
		return remoteLib.getAirStatusMultiCode(multiCode);
	}
	public void  SetRemoteSingleType(int ntype){
		remoteLib.setSingleChipType(ntype);
	}
	@Override
	public void release() {
		// Only the multi-code handle is freed here; the protocol and code ids added to it are left
		// as they are.
		if (multiCode > 0) {
			remoteLib.freeMultiCode(multiCode);
		}
	}
}
