/*
 * Remote loaded with code type 0 from a protocol file and a code file.
 */
package com.rallevia.hremotelib;

public class TVRemote extends Remote {
    public TVRemote(String protocolFile, String codeFile) {
        super(protocolFile, codeFile, 0);
    }
}
