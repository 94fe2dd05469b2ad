/*
 * Resolves named URL settings, preferring UtilAlternativeInfo and falling back to a static map
 * filled from a local ini file and refreshed from an online copy when stale. The synchronized get
 * runs the sequence of loading the local file, checking staleness, downloading and writing back,
 * and only when the key is not yet in the map. loadInfo parses both sources, so both keep the same
 * five keys. validate uses get to repair a relative URL against a root key and a region.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.logging.reporter.IVelratorDataReporter;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.ServiceCaller;

public class UtilUrlInfo {
	private static final String ONLINE_FILE = System.getProperty("com.velrator.tools.smartbrowser.url2", "https://tool-support.vendor.example/autoupdate/support/smartbrowser/en-us/ToolNews/e2s/Url2.ini"); //$NON-NLS-1$
	private static final String LOCAL_FILE = "Url2.ini";
	public static final String LAST_UPDATE = "LastUpdate";
	public static final String NEWS_ROOT_URL = "SmartBrowserNews";
	public static final String CONTEXT_HELP_ROOT_URL = "SmartBrowserContextHelp";
	public static final String GENRE_QUERY_FORMAT = "VelratorSearchJson";
	public static final String SEARCH_QUERY_FORMAT = "VelratorSearch";

	/**
	 * Filled only from code reached through get, which is synchronized, so writes happen under the
	 * class lock.
	 */
	private static Map<String, String> urlInfo = new HashMap<String, String>();

	private UtilUrlInfo() {
		// not allow to create instance
	}

	public synchronized static String get(String key) {
		String info = UtilAlternativeInfo.get(key);

		if (info == null || info.isEmpty()) {
			// A key that neither file supplies stays absent, so each lookup of it reruns the whole
			// load and staleness check, including the network calls.
			if (!urlInfo.containsKey(key)) {
				loadLocalInfo();
				if (needUpdate()) {
					// The local file is rewritten only after a successful download, so a failed
					// fetch leaves the cached copy as it was.
					if (loadOnlineInfo()) {
						updateLocalInfo();
					}
				}
			}
			info = urlInfo.get(key);
		}

		return info;
	}

	private static void loadLocalInfo() {
		try {
			String localFilePath = UtilE2studioPath.getMyInternalRoot() + LOCAL_FILE;
			File localFile = new File(localFilePath);
			if (localFile.isFile()) {
				loadInfo(Files.readAllLines(localFile.toPath()));
			}
		} catch (Exception e) {
			Activator.logException(e);
		}
	}

	private static boolean loadOnlineInfo() {
		try {
			ApiDownloadBinaryFile downloader = new ApiDownloadBinaryFile(new URL(ONLINE_FILE), null);
			Map<String, String> map = new HashMap<String, String>();
			map.put("User-Agent", createUserAgent());
			loadInfo(downloader.downloadFileLines(map));
			// Stamped after parsing, so it overrides any LastUpdate line in the downloaded content
			// and records when this fetch happened.
			urlInfo.put(LAST_UPDATE, String.valueOf(System.currentTimeMillis()));
			return true;
		} catch (Exception e) {
			Activator.logException(e);
		}
		return false;
	}

	/**
	 * Returns true when no timestamp is stored, when the remote modification time is at or after
	 * the stored fetch time, when the calendar year or month has changed since that fetch, or when
	 * anything throws. For example, a fetch stored late in one month is repeated on the first call
	 * of the next month even if the remote file is unchanged.
	 */
	private static boolean needUpdate() {
		try {
			String lastUpdateString = urlInfo.get(LAST_UPDATE);
			if (lastUpdateString == null) {
				return true;
			} else {
				long lastUpdateLong = Long.parseLong(lastUpdateString);
				long lastModifiedLong = ApiDownloadBinaryFile.getFileModificationDate(new URL(ONLINE_FILE));
				if (lastModifiedLong >= lastUpdateLong) {
					return true;
				} else {
					Calendar lastUpdate = Calendar.getInstance();
					lastUpdate.setTimeInMillis(lastUpdateLong);
					Calendar current = Calendar.getInstance();
					current.setTimeInMillis(System.currentTimeMillis());
					if (lastUpdate.get(Calendar.YEAR) != current.get(Calendar.YEAR)
							|| lastUpdate.get(Calendar.MONTH) != current.get(Calendar.MONTH)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Activator.logException(e);
			return true;
		}
		return false;
	}

	private static void loadInfo(List<String> infos) {
		for (String info : infos) {
			if (info.contains("=")) {
				// A limit of 2 keeps further equals signs in the value, so "A=b=c" gives key "A"
				// and value "b=c"; afterwards only one trailing slash is removed, so "root//"
				// becomes "root/".
				String[] infoParts = info.split("=", 2);
				String key = infoParts[0];
				String value = infoParts[1];
				if (value.endsWith("/")) {
					value = value.substring(0, value.length() - 1);
				}
				// Listed keys fall through to the put below, and any other key reaches continue
				// and is dropped. Lines without an equals sign are skipped, and a later line
				// overwrites an earlier one with the same key.
				switch(key) {
				case LAST_UPDATE:
				case NEWS_ROOT_URL:
				case CONTEXT_HELP_ROOT_URL:
				case GENRE_QUERY_FORMAT:
				case SEARCH_QUERY_FORMAT:
				break;

				default:
					continue;
				}
				urlInfo.put(key, value);
			}
		}
	}

	private static void updateLocalInfo() {
		try {
			String localFolderPath = UtilE2studioPath.getMyInternalRoot();
			File localFolder = new File(localFolderPath);
			if (!localFolder.exists()) {
				localFolder.mkdirs();
			}
			if (localFolder.isDirectory()) {
				String localFilePath = localFolderPath + LOCAL_FILE;
				File localFile = new File(localFilePath);
				// Writes the whole map, including LastUpdate, in HashMap iteration order; nothing
				// is written if a directory occupies the file path.
				if (!localFile.isDirectory()) {
					List<String> infos = urlInfo.entrySet().stream()
							.map(entry -> String.format("%s=%s", entry.getKey(), entry.getValue()))
							.collect(Collectors.toList());
					Files.write(localFile.toPath(), infos);
				}
			}
		} catch (Exception e) {
			Activator.logException(e);
		}
	}

	public static String validate(String url, String rootUrlKey, String region) {
		try {
			new URL(url);
			// valid URL
			return url;
		} catch (MalformedURLException e) {
			Activator.logException(SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e));
			try {
				String root = UtilUrlInfo.get(rootUrlKey);
				if (root == null || root.isEmpty()) {
					return null;
				}
				// Joins root, region and path with no separator between root and region: root "R",
				// region "jp" and url "a.html" give "Rjp/a.html". Returns null when the root key
				// has no value or the joined string still fails to parse.
				String newUrl = (url.startsWith("/") ? "" : "/") + url;
				newUrl = root + region + newUrl;
				new URL(newUrl);
				// valid URL
				return newUrl;
			} catch (MalformedURLException e1) {
				Activator.logException(SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e1));
			}
		}
		return null;
	}

	private static String createUserAgent() {
		String productId = "";
		String productVer = "";
		//get Product name, Product Version
		IProduct product = Platform.getProduct();
		if (product != null) {
			productId = product.getId();
			productVer = product.getDefiningBundle().getVersion().toString();
		}
		//get OS name
		String hostOS = System.getProperty("os.name");

		//get OS architecture
		String hostArch = System.getProperty("os.arch");
		//get Report status
		AtomicBoolean isReportEnable = new AtomicBoolean(false);
		// The AtomicBoolean is needed because the lambda cannot assign a local; if no reporter
		// service is available the callback does not run and the status stays log=off.
		ServiceCaller.callOnce(UtilUrlInfo.class,
								IVelratorDataReporter.class,
								dataReporter -> {
									if(dataReporter.isReportingEnabled()) {
										isReportEnable.set(true);;
									}
								});
		String reportStatus = 	isReportEnable.get() ? "log=on" : "log=off";

		// Produces "SmartBrowser (id; version; os; arch; log=on)", with an empty id and version
		// when no product is defined.
		return String.format("SmartBrowser (%s; %s; %s; %s; %s)", productId,
																	productVer,
																	hostOS,
																	hostArch,
																	reportStatus);
	}

}
