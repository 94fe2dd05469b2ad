/*
 * Finds documents for the open QE tool views. checkQEViewOpenStatus records visible IDs that carry
 * the QE prefix. updateQERelatedDocuments, which must run after it because it reads that list,
 * turns the IDs into tool names, queries ApiProductDocuments2ForQE once for the target MCU and
 * region, and fills a shared static map. Both methods print every exception and swallow it.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.api.tornado.ApiProductDocuments2ForQE;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class UtilQE {
	private static final String PREFIX_QE_VIEW_ID = "com.velrator.apltool.";

	/**
	 * Written only by checkQEViewOpenStatus; it is null until that runs, and the update treats
	 * null like an empty list.
	 */
	private static List<String> visibleQEViewIdList;
	
	// key: tool names, value: list<doc>
	private static Map<String, List<Document>> qeRelatedDocuments;
		
	/**
	 * When false, updates still call the API but store nothing, so the map stays empty.
	 */
	private static boolean retainDocumensInformation = false;
	
	public static void setRetainDocumensInformationFlag(boolean flag) {
		retainDocumensInformation = flag;
	}

	public static boolean isRetainDocumensInformation() {
		return retainDocumensInformation;
	}
	
	/**
	 * Returns the field itself, not a copy. Each update assigns a new map, so a reference held
	 * across an update keeps the old contents.
	 */
	public static Map<String, List<Document>> getQERelatedDocumentsMap() {
		return qeRelatedDocuments;
	}
	
	public static void updateQERelatedDocuments(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) {
		try {
			// The map is replaced before any early return, so having no QE views, or any later
			// exception, leaves it empty.
			qeRelatedDocuments = new HashMap<String, List<Document>>();
			if (visibleQEViewIdList == null || visibleQEViewIdList.isEmpty()) {
				return;
			}
			
			Set<String> toolNameSet = new HashSet<String>();  // ex.) CLOCK, FLASH
			for (String id : visibleQEViewIdList) {
				// ex.) com.velrator.apltool.clock.internal.ui.plugin -> clock
				if (id.startsWith(PREFIX_QE_VIEW_ID)) {
					String name = id.substring(PREFIX_QE_VIEW_ID.length());
					int periodIndex = name.indexOf('.');
					// Requiring periodIndex > 0 keeps the whole remainder when there is no period.
					// Since IDs are lower-cased, "com.velrator.apltool.flash.ui" becomes "FLASH"
					// after upper-casing.
					if (periodIndex > 0) {
						name = name.substring(0, periodIndex);
					}
					name = name.toUpperCase(Locale.ENGLISH);
					toolNameSet.add(name);
				}
			}
			Region region = RegionManager.getRegionData(regionIndex);
			String partNo = mcuInfo.getDeviceName();
			String family = mcuInfo.getFamilyName();
			String docType = region.getDocTypeUMtool();
			if (toolNameSet.size() != 0) {
				StringBuilder sb = new StringBuilder();
				// Names are joined with spaces in HashSet order, which is unspecified, so one API
				// call covers every tool.
				for (String name : toolNameSet) {
					sb.append(name + " ");
				}
				if (sb.length() != 0) {
					String name = sb.toString().trim();
					ApiProductDocuments2ForQE tornadoApiPD2ForQE = new ApiProductDocuments2ForQE(regionIndex);
					tornadoApiPD2ForQE.execute(partNo, family, docType, name);
					if (retainDocumensInformation) {
						int nCnt = tornadoApiPD2ForQE.getCount();
						List<Document> docs = new ArrayList<Document>(nCnt);
						for (int i = 0; i < nCnt; ++i) {
							Document doc = new Document(Document.DocumentType.DTYPE_UM);
							doc.setRegion(region);
							doc.setTitle(tornadoApiPD2ForQE.getTitle(i));
							doc.setRevisionNo(tornadoApiPD2ForQE.getRevision(i));
							doc.setIssueDate(tornadoApiPD2ForQE.getIssueDate(i));
							doc.setDocumentNo(tornadoApiPD2ForQE.getDocumentNo(i));
							doc.setDocumentURL(tornadoApiPD2ForQE.getDocumentURL(i));
							// Document.equalsメソッドを使って同じイテムが登録されないようにする
							if (!docs.contains(doc)) {
								// setUpdateType runs only for documents kept after the duplicate
								// check. A null document URL makes getDocumentPdfFilePath throw
								// INVALID_PATH, which ends the whole update before the put.
								doc.setUpdateType(updateDate, 
										tornadoApiPD2ForQE.getNewExpiredDate(i), 
										tornadoApiPD2ForQE.getUpdateExpiredDate(i));
								// PDFファイルが存在するかどうかでDocument.setIsReaded()の値を決める
								File pdfFile = UtilDocInfo.getDocumentPdfFilePath(doc);
								if (pdfFile.isFile()) {
									doc.setIsReaded(true);
								} else {
									doc.setIsReaded(false);
								}
								docs.add(doc);
							}
						}
						// The key is the whole joined string, so with CLOCK and FLASH it is "CLOCK
						// FLASH" or "FLASH CLOCK" rather than one entry per tool.
						qeRelatedDocuments.put(name, docs);		// ex.) <"CLOCK"> -> <"doc1", "doc2", "doc3">
					}
				} 
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The list is rebuilt on every call. IDs arrive lower-cased, so the prefix test matches
	 * regardless of the original case.
	 */
	public static void checkQEViewOpenStatus() {
		try {
			visibleQEViewIdList = new ArrayList<String>();
			List<String> allVisibleViewList = getAllVisibleWindowsId();		
			for (String id : allVisibleViewList) {
				if (id.startsWith(PREFIX_QE_VIEW_ID)) {
					visibleQEViewIdList.add(id);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    /**
     * Gathers the IDs of the active page's views and editors in lower case, skipping null
     * references and null IDs. Any exception, such as a missing active window, is printed, and
     * whatever was gathered so far is returned.
     */
    private static List<String> getAllVisibleWindowsId() {
       List<String> ids = new ArrayList<String>();
       try {
    	   IWorkbench workbench = PlatformUI.getWorkbench();
    	   IWorkbenchPage workbenchPage = workbench.getActiveWorkbenchWindow().getActivePage();
    	   
    	   // Views
    	   IViewReference[] views = workbenchPage.getViewReferences();
    	   for (IViewReference view : views) {
    		   if (view == null) {
    			   continue;
    		   }
    		   String id = view.getId();
    		   if (id != null) {
    			   ids.add( id.toLowerCase( Locale.ENGLISH ) );
    		   }
    	   }
    	   
    	   // Editors
    	   IEditorReference[] editors = workbenchPage.getEditorReferences();
    	   for (IEditorReference editor : editors) {
    		   if (editor == null) {
    			   continue;
    		   }
    		   String id = editor.getId();
    		   if (id != null) {
    			   ids.add( id.toLowerCase( Locale.ENGLISH ) );
    		   }
    	   }
       } catch (Exception e) {
    	   e.printStackTrace();
       }
       return ids;
    }
}
