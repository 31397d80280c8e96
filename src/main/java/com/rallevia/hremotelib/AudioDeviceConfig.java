/*
 * Holds the audio output settings, read once from the asset device/audio-device.xml on the first
 * getDeviceConfig call. Direct child elements of the root named frequency, channel, format and
 * division, matched without regard to case, overwrite the field defaults of 44100, 2, 8 and 2.
 * Unknown elements and non-element nodes are skipped. Remote.getContext() must return a context
 * before that first call, because the file is opened through its assets.
 */
package com.rallevia.hremotelib;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AudioDeviceConfig {
    /**
     * Cached instance: once it is created, later calls return it without reading the file again.
     */
    public static  AudioDeviceConfig deviceConfig = null;

    private int sampleFrequency   = 44100;
    private int channelNumber  = 2;
    private int sampleBits   = 8;
    private int divisionFactor = 2;


    private AudioDeviceConfig(String configFile) {
        loadFromXmlFile (configFile);
    }

    public static AudioDeviceConfig getDeviceConfig() {
        if (deviceConfig == null) {
            deviceConfig = new AudioDeviceConfig ("audio-device.xml");
        }
        return deviceConfig;
    }

    public int getSampleFrequency() {
        return sampleFrequency;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public int getSampleBits() {
        return sampleBits;
    }

    public int getDivisionFactory() {
        return divisionFactor;
    }

    private boolean loadFromXmlFile(String configFile) {
        InputStream  xmlStream = null;
        try {
			xmlStream = Remote.getContext().getAssets().open("device/" + configFile);
			
		
        	
        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();      
      
            Document document = db.parse(xmlStream);
      
            Element rootEle = document.getDocumentElement(); 
            String rootName = rootEle.getNodeName();
          
            NodeList domNodes = rootEle.getChildNodes();         

            int count = domNodes.getLength();
            // Only direct children of the root are visited, so settings nested deeper are not
            // read.
            for ( int n = 0; n < count; n++ ) {
            	Node node = domNodes.item(n);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element domEle = (Element)node;
                    String name = domEle.getNodeName();

                    if (name.equalsIgnoreCase("frequency")) {
                    	// The whole text content is parsed. Surrounding whitespace or non-digit
                    	// text raises NumberFormatException, which is not among the caught
                    	// exceptions, so it leaves this method.
                    	sampleFrequency = Integer.parseInt(domEle.getTextContent());
                    } else if (name.equalsIgnoreCase("channel")) {
                    	channelNumber = Integer.parseInt(domEle.getTextContent());
                    } else if (name.equalsIgnoreCase("format")) {
                    	sampleBits = Integer.parseInt(domEle.getTextContent());
                    } else if (name.equalsIgnoreCase("division")) {
                    	divisionFactor = Integer.parseInt(domEle.getTextContent());
                    }
                }
            }
        } catch (ParserConfigurationException e) {
             e.printStackTrace();
        } catch (SAXException e) {
             e.printStackTrace();
        } catch (IOException e) {
             e.printStackTrace();
        }
        // Closing happens after the try, so the stream is closed on the success path and on every
        // caught-error path.
        if ( xmlStream != null ) {     	  	
        	try {
				xmlStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }   
   
        return true;
    }
}
