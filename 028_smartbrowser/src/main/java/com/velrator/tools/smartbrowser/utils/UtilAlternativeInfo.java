package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 代替情報を取得するクラス。
 *
 * <p>
 * 代替の設定ファイルを読み込む機能を提供します。<br>
 * クラスの不正使用を避けるためにコンストラクタはprivateになっています。<br>
 * <br>
 * 代替情報ファイルは<b>UtilE2studioPath.getMyInternalRoot()</b>直下の<b>Url.ini</b>です。<br>
 * <br>
 * ファイルのフォーマットは下記のとおりです。<br>
 * 
 * <pre>
 * VelratorServerDomain=(サーバードメイン)
 * RegionLocale=EU
 * </pre>
 * </p>
 *
 */
public class UtilAlternativeInfo {

	// プライベートコンストラクタ
	private UtilAlternativeInfo() {};

	/** Renesasサーバードメインを示すキー。 */
	public static final String VELRATOR_SERVER_DOMAIN_KEY = "VelratorServerDomain";
	
	/** 地域情報を示すキー。 */
	public static final String REGION_LOCALE_KEY = "RegionLocale";

	/**
	 * 代替情報を取得します。<br>
	 * <br>
	 * 引数のキーで指定した情報を取得します。<br>
	 * 取得に失敗した場合、nullを返します。<br>
	 *
	 * @param key 取得情報を示すキー
	 * @return 代替情報。取得に失敗した場合、nullを返します。
	 */
	public static String get(String key) {

		// The stream opened here is closed by the try-with-resources in getAlternativeInfo.
		InputStream input = getAlternativeFile();

		if(input != null) {
			return getAlternativeInfo(input, key);
		}

		return null;
	}

	/**
	 * 代替情報ファイルを取得します。<br>
	 * <br>
	 * 取得に失敗した場合、nullを返します。<br>
	 *
	 * @return 代替情報ファイル
	 */
	private static InputStream getAlternativeFile() {

		try {

			// No separator is added, so the root path must already end with one.
			String path = UtilE2studioPath.getMyInternalRoot()
				+ "Url.ini"; //$NON-NLS-1$

			File file = new File(path);
			// A missing file gives null without logging; any other failure is logged and also
			// gives null.
			if (file.exists() == false) {
				return null;
			}

			FileInputStream input = new FileInputStream(file);

			return input;

		} catch(Exception e) {
			Activator.logException(e);
		}

		return null;
	}

	/**
	 * 代替情報ファイルを取得し、キーに対する情報を取得します。<br>
	 * <br>
	 * キー(key)に対する値(value)が見つからない場合、nullを返します。<br>
	 * <br>
	 * ファイルフォーマットはKEY=VALUE形式を改行して並べる形式です。<br>
	 * 
	 * <pre>
	 * KEY=VALUE
	 * KEY2=VALUE2
	 * </pre>
	 * 
	 * 行頭が"KEY="で始まらない行は無視されるため、コメントとして使用できます。<br>
	 * <br>
	 * コメントアウト例<br>
	 * 
	 * <pre>
	 * # comment
	 * ; comment
	 * </pre>
	 *
	 * @param input ファイルストリーム
	 * @param key 取得情報を示すキー。
	 * @return キーに対する情報。見つからない場合はnullを返します。
	 */
	private static String getAlternativeInfo(InputStream input, String key) {

		String value = null;

		// The file is read with the platform default charset.
		try(BufferedReader br = new BufferedReader(new InputStreamReader(input));) {

			String str;
			String k = key + "=";

			while((str = br.readLine()) != null) {

				// The match is case-sensitive with no trimming. The first line with a non-empty
				// value wins, and a bare "KEY=" line is skipped.
				if(str.startsWith(k) && str.length() > k.length()) {
					value = str.substring(k.length());
					break;
				}
			}

			// Only one trailing slash is removed: "abc//" becomes "abc/".
			if((value != null) && (value.endsWith("/"))) {
				// 末尾のスラッシュを削除
				value = value.substring(0, value.length() - 1);
			}

		} catch(Exception e) {
			Activator.logException(e);
		}

		return value;
	}

}
