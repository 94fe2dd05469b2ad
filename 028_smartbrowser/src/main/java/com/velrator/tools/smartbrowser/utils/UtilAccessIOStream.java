/*
 * Reads a whole InputStream into memory and returns it as text, in three ways. One is a plain read
 * decoded with a named charset, one is the same read with progress and cancellation through an
 * Eclipse monitor, and one reads line by line with the platform default charset. Each method
 * closes the stream it is given and reports I/O or encoding failures as a CANT_READ_DATA
 * SBCoreException. A null stream raises that same exception in the first two methods.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * IOストリームにアクセスするクラスです。<br>
 *
 */
public class UtilAccessIOStream {

	// バッファのサイズ
	private static final int BUFFER_LENGTH = 1024;

	//  データ読み込み完了時の、スレッドワーク率
	private static final int READ_DATA_WORKED_PERCENT = 90;
	//  文字列変換完了時の、スレッドワーク率
	private static final int WRITE_DATA_WORKED_PERCENT = 10;
	//  進捗モニタの総作業量
	private static final int PROGRESS_INIT = 100;

	/**
	 * インプットストリームからデータを読み込み、文字列として返します。<br>
	 *
	 * @param in 読み込み対象のインプットストリームです。
	 * @param CharsetName データの文字セットです。
	 * @return 読み込んだデータを文字列として返します。
	 * @throws SBCoreException 読み込みに失敗した場合に例外をスローします。
	 */
	public static String readDataFromInputStream(InputStream in, String CharsetName) throws SBCoreException {

		if( in == null ) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_READ_DATA, null);
		}

		String strResult = null;

		BufferedInputStream buffIn = null;
		ByteArrayOutputStream buffOut = null;
		try {

			buffIn = new BufferedInputStream(in);

			buffOut = new ByteArrayOutputStream();

			byte[] tmp = new byte[BUFFER_LENGTH];

			int len = 0;

			// Bytes are gathered in 1024-byte chunks until read returns -1. The whole content is
			// held before decoding, so a multibyte character split across chunks still decodes
			// correctly.
			while( (len = buffIn.read(tmp, 0, tmp.length)) > -1 ) {
				buffOut.write(tmp, 0, len);
			}

			// An unknown charset name surfaces here as UnsupportedEncodingException and becomes
			// CANT_READ_DATA.
			strResult = new String(buffOut.toByteArray(), CharsetName);

		} catch (UnsupportedEncodingException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_READ_DATA, e);
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_READ_DATA, e);
		} finally {
			// Close failures are only printed, so they never replace the result or an exception
			// already thrown. Closing the buffered wrapper also closes the caller's stream.
			if( buffOut != null ) {
				try {
					buffOut.flush();
					buffOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if( buffIn != null ) {
				try {
					buffIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strResult;
	}

	/**
	 * インプットストリームからデータを読み込み、文字列として返します。<br>
	 * 進捗ダイアログにメッセージを表示します。
	 *
	 * @param input 読み込み対象のインプットストリームです。
	 * @param charsetName データの文字セットです。
	 * @param monitor 進捗ダイアログです。
	 * @return 読み込んだデータを文字列として返します。
	 * @throws SBCoreException 読み込みに失敗した場合に例外をスローします。
	 */
	public static String readDataFromInputStream(InputStream input, String charsetName, IProgressMonitor monitor)
			throws SBCoreException {
		if (input == null) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_READ_DATA, null);
		}
		
		// The monitor is split into 100 units: 90 for reading and 10 for decoding. Each share is
		// reported once its step ends, not while bytes arrive.
		SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
		
		try {
			String result = null;
			
			try (BufferedInputStream inputBuffer = new BufferedInputStream(input);
					ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream()) {
				byte[] buffer = new byte[BUFFER_LENGTH];
				int length = 0;
				
				// On cancel the loop stops early, and the bytes read so far are still decoded and
				// returned; no exception signals the cancel.
				while (progress.isCanceled() == false) {	// キャンセルボタン押下時に実行キャンセル
					if ((length = inputBuffer.read(buffer, 0, buffer.length)) > -1) {
						// The count shown is the total before this chunk is appended, so it lags
						// one chunk. After three full chunks, the third message shows 2048.
						progress.subTask(String.format(Messages.download_MSG_PROGRESS_READ_DATA, outputBuffer.size()));
						outputBuffer.write(buffer, 0, length);
					} else {
						break;
					}
				}
				
				progress.worked(READ_DATA_WORKED_PERCENT);
				// UnsupportedEncodingException is an IOException, so a bad charset name reaches
				// the outer handler.
				result = new String(outputBuffer.toByteArray(), charsetName);
				progress.worked(WRITE_DATA_WORKED_PERCENT);
				
			} 
			
			return result;
			
		} catch(IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_READ_DATA, e);
		}
	}
	
	/**
	 * インプットストリームからデータを読み込み、文字列の一覧として返します。<br>
	 *
	 * @param input 読み込み対象のインプットストリームです。
	 * @return 文字列の一覧を返します。
	 * @throws SBCoreException 読み込みに失敗した場合に例外をスローします。
	 */
	public static List<String> readAllLines(InputStream input) throws SBCoreException {
		// No charset is given, so bytes decode with the platform default. Line terminators are
		// dropped, and an empty stream gives an empty list.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			List<String> lines = new ArrayList<>();
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}

			return lines;
			
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_READ_DATA, e);
		}
	}
}
