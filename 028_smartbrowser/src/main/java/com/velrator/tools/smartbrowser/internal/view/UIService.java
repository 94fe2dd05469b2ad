/*
 * Opens the smart browser view on a document list for one device, as the OSGi service registered
 * under IUIService and activated immediately. The three public methods form a chain.
 * showApplicationNotes fixes the document type, showDocumentList wraps a list of document numbers
 * into a single DOCUMENT_NO filter condition, and showFilteredDocumentList does the work. That
 * last step is posted to the SWT display thread, so every call returns at once and the view
 * changes later. The class keeps no state of its own.
 */
package com.velrator.tools.smartbrowser.internal.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;
import com.velrator.tools.smartbrowser.view.api.DocumentType;
import com.velrator.tools.smartbrowser.view.api.FilterType;
import com.velrator.tools.smartbrowser.view.api.IFilterCondition;
import com.velrator.tools.smartbrowser.view.api.IUIService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.osgi.service.component.annotations.Component;

/**
 * UI
 *
 */
@Component(service = IUIService.class, immediate = true)
public class UIService implements IUIService {

	/* (non Javadoc)
	 * @see com.velrator.tools.smartbrowser.view.api.IUIService#showApplicationNotes(java.util.List, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void showApplicationNotes(final List<String> documentNoList, final String deviceFamily, final String deviceGroup, final String deviceName) {
		showDocumentList(DocumentType.APPLICATION_NOTES, documentNoList, deviceFamily, deviceGroup, deviceName);
	}

	/* (non Javadoc)
	 * @see com.velrator.tools.smartbrowser.view.api.IUIService#showDocumentList(com.velrator.tools.smartbrowser.view.api.DocumentType, java.util.List, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void showDocumentList(final DocumentType documentType, final List<String> documentNoList, final String deviceFamily, final String deviceGroup, final String deviceName) {
		// Fileterの設定
		List<IFilterCondition> filterConditions = new ArrayList<IFilterCondition>();
		// The anonymous condition hands back the caller's list object itself, so changes the
		// caller makes to that list before the view reads it are seen by the view.
		filterConditions.add(new IFilterCondition() {

			@Override
			public FilterType getType() {
				return FilterType.DOCUMENT_NO;
			}

			@Override
			public Object getCondition() {
				return documentNoList;
			}

		});
		showFilteredDocumentList(documentType, filterConditions, deviceFamily, deviceGroup, deviceName);
	}

	/* (non Javadoc)
	 * @see com.velrator.tools.smartbrowser.view.api.IUIService#showFilteredDocumentList(com.velrator.tools.smartbrowser.view.api.DocumentType, java.util.List, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void showFilteredDocumentList(final DocumentType documentType, final List<IFilterCondition> filterConditions, final String deviceFamily, final String deviceGroup, final String deviceName) {
		// 別スレッドからのUIアクセスを可能とするために非同期実行モデルでリクエストを実施します。
		Display.getDefault().asyncExec(new Runnable() {
			// Runs later on the UI thread, reading the parameters captured from the enclosing
			// call, which is why they are declared final.
			@Override
			public void run() {
				// Viewの作成
				SmartBrowserView view = SmartBrowserView.getInstance(true);
				// When no view instance is returned, the whole request is dropped without any
				// notice to the caller.
				if (view != null) {
					boolean applyAll = false;
					String tabName = "";
					// DocumentType
					switch (documentType) {
					case TECHNICAL_UPDATE:
						tabName = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBTU;	// Tech Update
						break;
					case APPLICATION_NOTES:
						tabName = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBAN;	// App Notes
						break;
					case TOOL_NEWS:
						tabName = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBTN;	// Tool News
						break;
					// ALL is the one case that sets applyAll, and it uses the same tab label as
					// the default case.
					case ALL:
						applyAll = true;
						tabName = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBUM;	// User Manual
						break;
					default:
						tabName = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBUM;	// User Manual
						break;
					}
					TargetMcuManager.TargetMcuInfo targetMcu = new TargetMcuManager.TargetMcuInfo();
					targetMcu.setFamilyName(deviceFamily);
					targetMcu.setGroupName(deviceGroup);
					// Keeps only the part before the first lowercase x, then the part before the
					// first underscore, so "AB_1x2" becomes "AB_1" and then "AB". A name that
					// starts with x yields an empty string, and a null deviceName throws here on
					// the UI thread, after the caller has already returned.
					targetMcu.setDeviceName(deviceName.split("x")[0].split("_")[0]);
					// フィルタを設定して表示します。
					view.showFilteredDocumentList(tabName, filterConditions, targetMcu, applyAll);
				}
			}
		});
	}
}
