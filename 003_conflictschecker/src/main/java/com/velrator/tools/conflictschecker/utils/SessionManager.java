/*
 * Reads and writes SerializeData as XML files through one shared marshaller and unmarshaller, both
 * built once from a JAXB context. getInstance creates the shared object on first use, and stop
 * drops it so that the next getInstance call builds a fresh context. load returns null both when
 * the file is absent and when parsing fails, so callers cannot tell the two cases apart.
 */
package com.velrator.tools.conflictschecker.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SessionManager {
	/**
	 * Created lazily by getInstance and reset to null by stop.
	 */
	private static SessionManager instance = null;
	private Marshaller jaxbMarshaller;
	private Unmarshaller jaxbUnmarshaller;

	/**
	 * Initialize JAXB Context
	 */
	private SessionManager(){
		try {
			com.sun.xml.bind.v2.ContextFactory contextFactory = null;
			JAXBContext jaxbContext = contextFactory.createContext(new Class[]{SerializeData.class},null);
			
			jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			
			jaxbMarshaller.setProperty("jaxb.schemaLocation", "");
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
	
	public static SessionManager getInstance(){
		if(instance == null)
			instance = new SessionManager();
		return instance;
	}
	
	public static void stop(){
		instance = null;
	}
	
	/**
	 * Writes the data to the given XML file.
	 * @return true on success, false if marshalling failed
	 */
	public Boolean save(SerializeData config, String xmlFilepath){
		File file = new File(xmlFilepath);
		try {
			// Formatted output is set again on every save, so each file is written indented.
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.marshal(config, file);
			return true;
		} catch (JAXBException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public SerializeData load(String xmlFilepath){
		File file = new File(xmlFilepath);
		SerializeData config = null;
		// A missing file yields null without reaching the unmarshaller.
		if(!file.exists()){
			return null;
		}else{
			// Parse without DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			// try-with-resources closes the stream even when unmarshalling throws; on any caught
			// failure config stays null and null is returned.
			try (InputStream in = new FileInputStream(file)) {
				XMLStreamReader reader = xif.createXMLStreamReader(in);
				config = (SerializeData) jaxbUnmarshaller.unmarshal(reader);
			} catch (JAXBException | XMLStreamException | IOException e) {
				e.printStackTrace();
			}
		}
		
		return config;
	}
}
