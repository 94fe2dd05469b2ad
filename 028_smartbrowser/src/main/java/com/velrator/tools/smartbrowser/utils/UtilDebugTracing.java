package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.Platform;

/**
 * デバッグ出力を行うクラスです。<br>
 * Smart Browserのデバッグは、基本的にConsole出力を行うものです。<br>
 * すべてのデバッグ処理はこのクラスを介して実行します。<br>
 * <br>
 * このクラスを通し、デバッグのプレフィクスを自動的に付加します。<br>
 * <br>
 * DEBUGGING TRACE <br>
 * プレフィクス："[Smart Browser] "
 *
 */
public class UtilDebugTracing {

	private static final String PREFIX = "[Smart Browser] "; //$NON-NLS-1$

	/** デバッグ種類(Tornadoとの通信すべて)を表す、デバッグ種類文字列 */
	public static final String TORNADO_REQUESTS = "TornadoRequests"; //$NON-NLS-1$

	/** デバッグ種類(ファイルのダウンロードすべて)を表す、デバッグ種類文字列 */
	public static final String FILE_DOWNLOAD_REQUESTS = "FileDownloadRequests"; //$NON-NLS-1$

	/** デバッグ機能の有効化を表すフラグ */
	private static final boolean DEBUG;

	/** TORNADO_REQUESTS デバッグ有効化 */
	private static final boolean DEBUG_TORNADO_REQUESTS;

	/** FILE_DOWNLOAD_REQUESTS デバッグ有効化 */
	private static final boolean DEBUG_FILE_DOWNLOAD_REQUESTS;

	/** デバッグメッセージをファイルとして出力するかを表すフラグ */
	private static final boolean DEBUG_LOG_FILE;

	/** デバッグ出力ファイルのパス */
	private static final String LOG_FILE_PATH;

	static {
		// Options are read once, when the class loads, so later option changes have no effect.
		// Activator.getDefault() must already be set at that point.
		DEBUG = Activator.getDefault().isDebugging();
		// Each option is looked up as "com.velrator.tools.smartbrowser/debug/..." and only when
		// debugging is on.
		DEBUG_TORNADO_REQUESTS = DEBUG 
				&& getBooleanDebugOption("/debug/TornadoRequests");
		DEBUG_FILE_DOWNLOAD_REQUESTS = DEBUG 
				&& getBooleanDebugOption("/debug/FileDownloadRequests");
		DEBUG_LOG_FILE = DEBUG 
				&& getBooleanDebugOption("/debug/LogFile");
		// The path is read only when file logging is on.
		LOG_FILE_PATH = DEBUG_LOG_FILE 
				? getStringDebugOption("/debug/LogFilePath") : "";
	}

	// プライベートコンストラクタ
	private UtilDebugTracing() {}

	/**
	 * デバッグ出力をする際に使用するメソッドです。
	 * 
	 * <p>
	 * 引数のdebugFeatureは、デバッグの種類を指します。<br>
	 * 使用可能なdebugFeatureは定数インスタンスで定義しています。<br>
	 * <br>
	 * 主に使用する出力デバッグ種類は下記です。<br>
	 * 
	 * <pre>
	 * TORNADO_REQUESTS
	 * 	Smart Browserが直接・間接的に行う、Tornadoとのすべての通信に関するログ
	 * FILE_DOWNLOAD_REQUESTS
	 * 	Smart Browserが直接・間接的に行う、インターネットファイルダウンロードに関するログ
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param debugFeature デバッグの種類
	 * @param debugMessage 出力するデバッグのメッセージ
	 */
	public static void debug(String debugFeature, String debugMessage) {

		// Any feature other than the two constants is ignored.
		if( DEBUG == false ) {
			return;
		}

		if( TORNADO_REQUESTS.equals(debugFeature) ) {
			if( DEBUG_TORNADO_REQUESTS ) {
				write(String.format("%s %s", TORNADO_REQUESTS, debugMessage)); //$NON-NLS-1$
			}
		} else if( FILE_DOWNLOAD_REQUESTS.equals(debugFeature)) {
			if(DEBUG_FILE_DOWNLOAD_REQUESTS) {
				write(String.format("%s %s", FILE_DOWNLOAD_REQUESTS, debugMessage)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * デバッグオプションをBoolean値として取得します。
	 *
	 * @param option デバッグオプション
	 * @return 設定値が"true"の場合はtrue（未設定もしくはそれ以外の値の場合はfalse）
	 */
	private static boolean getBooleanDebugOption(String option) {
		// The check ignores case, so "TRUE" also enables the option; an unset option gives false.
		return "true".equalsIgnoreCase(getStringDebugOption(option)); //$NON-NLS-1$
	}

	/**
	 * デバッグオプションをString値として取得します。
	 *
	 * @param option デバッグオプション
	 * @return String値
	 */
	private static String getStringDebugOption(String option) {
		return Platform.getDebugOption("com.velrator.tools.smartbrowser"+option); //$NON-NLS-1$
	}

	/**
	 * デバッグメッセージの出力先に応じた出力を行います。
	 *
	 * @param content デバッグメッセージ
	 */
	private static void write(String content) {

		String writeContent = PREFIX + content;

		// Output goes to the file or to the console, never to both.
		if( DEBUG_LOG_FILE ) {
			writeToFile(writeContent);
		} else {
			writeToConsole(writeContent);
		}
	}

	/**
	 * コンソールへの出力を行います。
	 * 
	 * @param content 出力する文字列
	 */
	private static void writeToConsole(String content) {
		System.out.println(content);
	}

	/**
	 * デバッグログファイルへの出力を行います。<br>
	 * 書き込みに失敗した場合はログに記録します。
	 * 
	 * @param content 出力する文字列
	 */
	private static void writeToFile(String content) {

		// The file is opened in append mode and closed for every message, so each call adds one
		// UTF-8 line.
		content += System.lineSeparator();

		try (FileOutputStream logFileStream = new FileOutputStream(new File(LOG_FILE_PATH), true);
				OutputStreamWriter logFileStreamWriter = new OutputStreamWriter(logFileStream, "UTF-8")) {
			logFileStreamWriter.append(content);
		} catch (Exception e) {
			// A write failure is logged and the message is dropped.
			Activator.logException(e);
		}
	}

}
