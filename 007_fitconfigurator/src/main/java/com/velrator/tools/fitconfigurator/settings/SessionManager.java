/*
 * Holds one lazily built JAXB marshaller and unmarshaller pair bound to SerializeData, reached
 * through getInstance, and uses it to write a settings object to an XML file and read it back.
 * Save reports success as true or false, while load returns null on failure. After stop, the next
 * getInstance builds a fresh context.
 */
package com.velrator.tools.fitconfigurator.settings;

import com.sun.xml.bind.v2.ContextFactory;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * This class is responsible for the management of settings of R_Configurator from sessions to sessions 
 * (session management)
 */
public class SessionManager {
	private static SessionManager instance = null;

	private Marshaller jaxbMarshaller = null;
	private Unmarshaller jaxbUnmarshaller = null;

	private SessionManager() {
		try {
			// SerializeData is the only class given to the context. If creation throws, both
			// marshaller fields stay null.
			JAXBContext jaxbContext = ContextFactory.createContext(new Class[] { SerializeData.class }, null);
			jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			jaxbMarshaller.setProperty("jaxb.schemaLocation", "");

		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}

		return instance;
	}

	public static void stop() {
		// release singleton instance
		instance = null;

	}

	public Boolean save(SerializeData serializeData, String filePath) {
		File file = new File(filePath);
		// Missing parent folders are created first so that marshal has a directory to write into.
		file.getParentFile().mkdirs();

		try {
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.marshal(serializeData, file);
			return true;
		} catch (JAXBException e) {
			e.printStackTrace();
		}

		return false;
	}

	public SerializeData load(String filePath) {
		File file = new File(filePath);

		SerializeData serializeData = null;
		// A missing file gives the same null as a parse failure.
		if(!file.exists())
			return serializeData;

		try {
			serializeData = (SerializeData) jaxbUnmarshaller.unmarshal(file);
		} catch (JAXBException e) {
			e.printStackTrace();
		}

		return serializeData;
	}

}
