/*
 * Copies everything from an InputStream into a file, creating missing parent directories and
 * overwriting any existing file. Null arguments and any file or I/O error are reported as a
 * CANT_DOWNLOAD_FILE SBCoreException. Both streams, including the caller's input, are closed on
 * the way out.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * バイナリデータをファイルに書き込むツールです。<br>
 *
 */
public class UtilBinaryFile {

	/** 読み書きに使用するバッファのサイズ */
	private static final int BUFFER_LENGTH_IN_BYTE = 1024 * 1000;

	/**
	 * インプットストリームから取得した内容を書き込んでファイルを生成します。<br>
	 * 親ディレクトリがない場合でも生成します。
	 *
	 * @param in ダウンロードデータを取得するインプットストリームです。
	 * @param outputFile 書き込み先のファイルです。
	 * @throws SBCoreException FileNotFoundException、IOException、または引数がnullの場合に例外をスローします。
	 */
	public static void downloadBinaryFile(InputStream in, File outputFile) throws SBCoreException {
		if (in == null || outputFile == null) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_DOWNLOAD_FILE, null);
		}

		BufferedInputStream buffIn = null;
		BufferedOutputStream buffOut = null;
		try {
			buffIn = new BufferedInputStream(in);
			
			// この呼び出し時点で存在しない親ディレクトリなども作成する
			File outputParentFile = outputFile.getParentFile();
			// A bare file name has no parent, so nothing is created and the path resolves against
			// the working directory. The mkdirs result is not checked; a directory that could not
			// be made shows up as FileNotFoundException below.
			if( outputParentFile != null && outputParentFile.isDirectory() == false ) {
				outputParentFile.mkdirs();
			}

			// false means truncate, so an existing file is replaced rather than appended to.
			FileOutputStream fileOut = new FileOutputStream(outputFile, false); 
			buffOut = new BufferedOutputStream(fileOut);
			
			// The buffer holds 1,024,000 bytes, which is not the same as 1 MiB.
			byte[] buff = new byte[BUFFER_LENGTH_IN_BYTE];

			int len = 0;
			while ((len = buffIn.read(buff, 0, buff.length)) > -1) {
				buffOut.write(buff, 0, len);
			}
			
		} catch( FileNotFoundException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_DOWNLOAD_FILE, e);
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_DOWNLOAD_FILE, e);
		} finally {
			// Errors while flushing or closing are printed rather than thrown, so they do not
			// change how the method ends.
			if (buffOut != null) {
				try {
					buffOut.flush();
					buffOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (buffIn != null) {
				try {
					buffIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
