/*
 * Turns a Document's stored paths into the locations the plugin uses: web URLs for its PDF and
 * sample code, built from Region roots and locale and passed through UtilMyVelrator.getUrl; a
 * local File under UtilE2studioPath's root; and file URLs for HTML pages bundled in the plugin.
 * Every failure is reported as an SBCoreException.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.region.Region;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.eclipse.core.runtime.FileLocator;

public class UtilDocInfo {
	/**
	 * Builds root + locale + document path: locale "en" and path "/a/b.pdf" give "en/a/b.pdf",
	 * which is appended to the region's document root. A null document path fails at once, and a
	 * MalformedURLException from getUrl is rewrapped as INVALID_URL.
	 */
	public static URL getDocumentPdfUrl(Document doc, String agent) throws SBCoreException {
		URL pdfURL = null;
		try {
			String strPdfPath = doc.getDocumentURL();	
			if (strPdfPath == null) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, null);
			}
			
			Region region = doc.getRegion();
			strPdfPath = region.getLocale() + strPdfPath;
			pdfURL = UtilMyVelrator.getUrl(region.getUrlDocumentRoot() + strPdfPath, agent);
			
		} catch (MalformedURLException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, e);
		}
		return pdfURL;
	}
	/**
	 * Points to the expected local copy: the URL's file name appended to the internal root, which
	 * is built ending in a separator. The File is returned whether or not it exists, so callers
	 * such as UtilQE test isFile themselves.
	 */
	public static File getDocumentPdfFilePath(Document doc) throws SBCoreException {		
		File pdfFile = null;
		String strPdfFileName = getDocumentPdfFileName(doc);
		// getDocumentPdfFileName returns an empty name for a null URL, and that case becomes
		// INVALID_PATH rather than a path naming the folder itself.
		if (strPdfFileName.isEmpty()) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_PATH, null);
		}		
		String pdfLocalPath = UtilE2studioPath.getMyInternalRoot() + strPdfFileName;
		pdfFile = new File(pdfLocalPath);
		return pdfFile;
	}
	/**
	 * Keeps only the last path segment, so "x/y/manual.pdf" gives "manual.pdf"; a null URL gives
	 * "" instead of an exception.
	 */
	public static String getDocumentPdfFileName(Document doc) throws SBCoreException {		
		String strPdfPath = doc.getDocumentURL();
		if (strPdfPath == null) {
			return "";
		}
		File pdfFile = new File(strPdfPath);
		String strPdfFileName = pdfFile.getName();
		return strPdfFileName;		
	}
	
	/**
	 * Same construction as getDocumentPdfUrl, but it uses the region's Velrator root instead of
	 * its document root.
	 */
	public static URL getSampleCodeDownloadSiteUrl(Document doc, String agent) throws SBCoreException {
		URL downloadURL = null;
		try {
			String strDownloadPath = doc.getSampleCodeDownloadURL();	
			if (strDownloadPath == null) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, null);
			}
			
			Region region = doc.getRegion();
			strDownloadPath = region.getLocale() + strDownloadPath;
			downloadURL = UtilMyVelrator.getUrl(region.getUrlVelratorRoot() + strDownloadPath, agent);
			
		} catch (MalformedURLException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, e);
		}
		return downloadURL;
	}

	public static URL getSampleCodeZipUrl(Document doc, String agent) throws SBCoreException {
		URL zipURL = null;
		try {
			String strZipPath = doc.getSampleCodeZipURL();	
			if (strZipPath == null) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, null);
			}
			
			// Lower-casing with a fixed English locale lets ".ZIP" pass and keeps the check
			// independent of the default locale. Any other ending is rejected as INVALID_URL
			// before a URL is built.
			if (!strZipPath.toLowerCase(Locale.ENGLISH).endsWith(".zip")) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, null);
			}
			
			Region region = doc.getRegion();
			strZipPath = region.getLocale() + strZipPath;
			zipURL = UtilMyVelrator.getUrl(region.getUrlVelratorRoot() + strZipPath, agent);
			
		} catch (MalformedURLException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, e);
		}
		return zipURL;
	}
	
	/**
	 * Same last-segment rule as getDocumentPdfFileName, applied to the zip URL; it declares no
	 * exception.
	 */
	public static String getSampleCodeZipFileName(Document doc) {
		String strZipUrl = doc.getSampleCodeZipURL();
		if (strZipUrl == null) {
			return "";
		}
		File zipFile = new File(strZipUrl);
		String strZipFileName = zipFile.getName();
		return strZipFileName;
	}
	
	public static URL getDocAttentionUrl(Document doc) throws SBCoreException {
		URL docAttentionUrl = null;
		try {
			String htmlFilePath = doc.getRegion().getPathDocAttention();
			// The region's HTML path is resolved against the bundle's root entry.
			// FileLocator.toFileURL then turns that bundle URL into a file URL that can be opened
			// from disk, and both failure kinds map to INVALID_URL.
			URL pluginRootEntry = Activator.getDefault().getBundle().getEntry("");
			URL htmlFileEntlry = new URL(pluginRootEntry, htmlFilePath); 
			docAttentionUrl = FileLocator.toFileURL(htmlFileEntlry);
			
		} catch (MalformedURLException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, e);
			
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, e);
		}
		return docAttentionUrl;
	}
	/**
	 * Same resolution as getDocAttentionUrl, using the region's zip disclaimer page.
	 */
	public static URL getZipDisclaimerUrl(Document doc) throws SBCoreException {
		URL zipDisclaimerUrl = null;
		try {
			String htmlFilePath = doc.getRegion().getPathZipDisclaimer();
			URL pluginRootEntry = Activator.getDefault().getBundle().getEntry("");
			URL htmlFileEntlry = new URL(pluginRootEntry, htmlFilePath); 
			zipDisclaimerUrl = FileLocator.toFileURL(htmlFileEntlry);
			
		} catch (MalformedURLException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, e);
			
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_URL, e);
		}
		return zipDisclaimerUrl;
	}
}
