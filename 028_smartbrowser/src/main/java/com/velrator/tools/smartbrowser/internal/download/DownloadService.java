/*
 * Serves document lists, search data from TornadoDataMaker and binary downloads from a web server
 * as an OSGi component, each gated by the region setting checked through Prompt. The document-list
 * methods map a document type name to a DocListMaker, build target MCU info from the device name
 * and hand the chosen region index to the maker. The progress-aware methods split a 100-tick
 * SubMonitor between validation, the maker and output, and drop their results if the monitor was
 * cancelled. Failures are logged and give empty results instead of exceptions.
 */
package com.velrator.tools.smartbrowser.internal.download;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.ANListMaker;
import com.velrator.tools.smartbrowser.docs.BoardDescriptionListMaker;
import com.velrator.tools.smartbrowser.docs.DocListMaker;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.docs.TNListMaker;
import com.velrator.tools.smartbrowser.docs.TUListMaker;
import com.velrator.tools.smartbrowser.docs.TornadoDataMaker;
import com.velrator.tools.smartbrowser.docs.UMListMaker;
import com.velrator.tools.smartbrowser.download.api.IDownloadService;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.ui.view.DownloadBinFileController;
import com.velrator.tools.smartbrowser.utils.UtilMyVelrator;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.component.annotations.Component;

/**
 * <b>Download data</b><br>
 * Get data from the Velrator web server and return it converted.
 */
@Component(service = IDownloadService.class, immediate = false)
public class DownloadService implements IDownloadService {

	/**
	 * Tick budget per call: document lists use 5 + 90 + 5 = 100, while Tornado data uses 5 + 95 =
	 * 100 with no output share.
	 */
	private static final int PROGRESS_INIT = 100;
	private static final int VALIDATE_INPUT_WORKED_PERCENT = 5;
	private static final int MAKE_DOCUMENT_LIST_DATA_WORKED_PERCENT = 90;
	private static final int MAKE_TORNADO_DATA_WORKED_PERCENT = 95;
	private static final int CONVERT_OUTPUT_WORKED_PERCENT = 5;

	/**
	 * Without a monitor only the AN, TN, TU and UM types are handled; DTYPE_BOARD_DESCRIPTION
	 * gives an empty list here.
	 */
	public List<Object> getDocumentList(String documentType, String deviceName, String deviceFamily) {
		List<Object> documents = new ArrayList<>();

		try {
			// Null input of any kind gives an empty list, never null.
			if ((documentType == null) || (deviceName == null) || (deviceFamily == null)) {
				return documents;
			}

			/** Generate document list automatically. */
			DocListMaker listMaker = null;
			if (documentType.equals(Document.DocumentType.DTYPE_AN.name())) {
				listMaker = new ANListMaker();
			} else if (documentType.equals(Document.DocumentType.DTYPE_TN.name())) {
				listMaker = new TNListMaker();
			} else if (documentType.equals(Document.DocumentType.DTYPE_TU.name())) {
				listMaker = new TUListMaker();
			} else if (documentType.equals(Document.DocumentType.DTYPE_UM.name())) {
				listMaker = new UMListMaker();
			}
			if (listMaker == null) {
				return documents;
			}

			Prompt prompt = new Prompt();
			// A result of -1 ends with an empty list; any other value is passed on to the maker as
			// the region index.
			int index = prompt.isCheckRegionSetting();
			if (index == -1) {
				return documents;
			}

			TargetMcuManager.TargetMcuInfo mcuInfo = new TargetMcuManager.TargetMcuInfo();
			mcuInfo.setFamilyName(deviceFamily);
			// The device name is cut at the first lowercase "x", then at the first "_":
			// "ABC12xDE_F" gives "ABC12" and "AB_CDxE" gives "AB".
			mcuInfo.setDeviceName(deviceName.split("x")[0].split("_")[0]); //$NON-NLS-1$ //$NON-NLS-2$
			mcuInfo.setGroupName(""); //$NON-NLS-1$

			Date date = new Date();
			List<Document> documentListData = listMaker.makeDocumentListData(date, mcuInfo, index);

			// Copied into a list of Object as the interface's return type requires.
			for (Document document : documentListData) {
				documents.add(document);
			}

		} catch (SBCoreException e) {
			Activator.logException(e);
		}

		return documents;
	}

	@Override
	public List<Object> getDocumentList(String documentType, String deviceName, String deviceFamily,
		IProgressMonitor monitor) {
		// A null monitor falls back to the plain overload, so board descriptions are then not
		// offered.
		if (monitor == null) {
			return getDocumentList(documentType, deviceName, deviceFamily);
		}
		SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
		progress.subTask(Messages.download_MSG_PROGRESS_VALIDATE_INPUT);
		List<Object> documents = new ArrayList<>();

		try {
			if ((documentType == null) || (deviceName == null) || (deviceFamily == null)) {
				return documents;
			}

			DocListMaker listMaker = null;
			if (documentType.equals(Document.DocumentType.DTYPE_AN.name())) {
				listMaker = new ANListMaker();
			} else if (documentType.equals(Document.DocumentType.DTYPE_TN.name())) {
				listMaker = new TNListMaker();
			} else if (documentType.equals(Document.DocumentType.DTYPE_TU.name())) {
				listMaker = new TUListMaker();
			} else if (documentType.equals(Document.DocumentType.DTYPE_UM.name())) {
				listMaker = new UMListMaker();
			} else if (documentType.equals(Document.DocumentType.DTYPE_BOARD_DESCRIPTION.name())) {
				listMaker = new BoardDescriptionListMaker();
			}
			if (listMaker == null) {
				return documents;
			}

			/** Checking application settings */
			Prompt prompt = new Prompt();
			int index = prompt.isCheckRegionSetting();
			if (index == -1) {
				return documents;
			}
			// Ticks are reported only after the region check passes; the early returns leave the
			// monitor without progress.
			progress.worked(VALIDATE_INPUT_WORKED_PERCENT);

			TargetMcuManager.TargetMcuInfo mcuInfo = new TargetMcuManager.TargetMcuInfo();
			mcuInfo.setFamilyName(deviceFamily);
			mcuInfo.setDeviceName(deviceName.split("x")[0].split("_")[0]); //$NON-NLS-1$ //$NON-NLS-2$
			mcuInfo.setGroupName(""); //$NON-NLS-1$

			Date date = new Date();
			List<Document> documentListData =
				listMaker.makeDocumentListData(date, mcuInfo, index, progress.split(MAKE_DOCUMENT_LIST_DATA_WORKED_PERCENT));

			for (Document document : documentListData) {
				documents.add(document);
			}
			progress.worked(CONVERT_OUTPUT_WORKED_PERCENT);

		} catch (SBCoreException e) {
			Activator.logException(e);
		}
		// A cancelled run returns an empty list instead of a partial one.
		if (progress.isCanceled()) {
			documents.clear();
		}
		return documents;
	}

	public String getTornadoData(String searchPath, String searchParameters, IProgressMonitor monitor) {
		// SubMonitor.convert accepts a null monitor, so the null check below can come after it.
		SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
		progress.subTask(Messages.download_MSG_PROGRESS_VALIDATE_INPUT);
		String tornadoData = ""; //$NON-NLS-1$

		try {
			// Unlike getDocumentList, a null monitor does not fall back to another path; it yields
			// an empty string.
			if ((searchPath == null) || (searchParameters == null) || (monitor == null)) {
				return tornadoData;
			}

			/** Checking application settings */
			Prompt prompt = new Prompt();
			int index = prompt.isCheckRegionSetting();
			if (index == -1) {
				return tornadoData;
			}
			progress.worked(VALIDATE_INPUT_WORKED_PERCENT);

			TornadoDataMaker dataMaker = new TornadoDataMaker();
			tornadoData = dataMaker.makeTornadoData(searchPath, searchParameters, index,
				progress.split(MAKE_TORNADO_DATA_WORKED_PERCENT));

		} catch (SBCoreException e) {
			Activator.logException(e);
		}
		// Cancellation discards any data already made, so callers get an empty string.
		if (progress.isCanceled()) {
			tornadoData = ""; //$NON-NLS-1$
		}
		return tornadoData;
	}

	/**
	 * Every rejected input returns without notice: null monitor, empty URL or path, unknown
	 * region, or a failed My Velrator check. All exceptions are logged, not thrown.
	 */
	@Override
	public void downloadBinaryFile(String binaryFileUrl, int regionIndex, String agent, String saveFilePath,
		IProgressMonitor monitor) {
		try {
			if (monitor == null) {
				return;
			} else {
				if ((binaryFileUrl == null) || (binaryFileUrl.isEmpty())) {
					return;
				}
				if ((saveFilePath == null) || (saveFilePath.isEmpty())) {
					return;
				}

				// An index with no matching region ends the call silently.
				Region region = RegionManager.getRegionData(regionIndex);
				if (region != null) {

					boolean retmyVelrator = false;

					Prompt prompt = new Prompt();
					// The download goes ahead only when this setting check returns true.
					retmyVelrator = prompt.isCheckMyVelratorSetting();
					if (retmyVelrator) {
						/** Generating request URL */
						String binaryFilePath = region.getLocale() + binaryFileUrl;
						// The request URL is the region root, then the region locale, then the
						// given relative path, joined without separators; the agent is passed on
						// to UtilMyVelrator.getUrl.
						URL fileURL = UtilMyVelrator.getUrl(region.getUrlVelratorRoot() + binaryFilePath, agent);

						/** Download */
						File saveFile = new File(saveFilePath);
						DownloadBinFileController dbfc = new DownloadBinFileController();
						// The caller's monitor is passed on whole, not split, so the controller
						// reports all progress for the download.
						dbfc.donwloadBinFile(monitor, fileURL, saveFile);
					} else {
						return;
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			// Any exception, runtime ones included, is logged here rather than reaching the
			// caller.
			Activator.logException(e);
		}

	}


}
