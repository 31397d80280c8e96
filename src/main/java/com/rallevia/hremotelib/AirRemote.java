/*
 * Remote whose code is loaded with code type 1; its status setter and getter pass the loaded code
 * id to remoteLib.
 */
package com.rallevia.hremotelib;

public class AirRemote extends Remote
{
	public AirRemote(String protocolFile, String codeFile)
	{
		super(protocolFile, codeFile, 1);
	}
 
    public int setAirStatus(AirRemoteStatus airStatus)
    {
        return remoteLib.setAirStatus(remoteCode, airStatus);
    }

    public AirRemoteStatus getAirStatus()
    {
        return remoteLib.getAirStatus(remoteCode);
    }  

}
