/*
 * Holds the version-check state in static fields: a Nets buffer for outgoing bytes, the last
 * upgrade result code, and one STServerUpgradeInfo each for the apk, res and so upgrades. The
 * static setters fill these fields. Each Set*UpGrage method decodes its URL bytes as UTF-8 before
 * storing them, and GetIsUpGrade reads the result code back. nets exists only once a CheckVersion
 * has been constructed, so both SetBytes overloads need that to happen first. The three native
 * methods have no Java body here.
 */
package com.xm.version;

import java.io.UnsupportedEncodingException;

public class CheckVersion {
	public static Nets nets;

	public static STServerUpgradeInfo m_ApkUpGrade;
	public static STServerUpgradeInfo m_ResUpGrade;
	public static STServerUpgradeInfo m_SoUpGrade;

	/**
	 * Result code that makes GetIsUpGrade return -1.
	 */
	public final int Err_GwNotifyMsg = 114;
	/**
	 * Starts at -1, so GetIsUpGrade returns 0 until SetUpGradeResult stores another value.
	 */
	public static int m_shResultID = -1;

	public CheckVersion() {
		// Replaces the static nets shared by every instance and by the static SetBytes methods.
		nets = new Nets();
	}

	/**
	 * 设置发送数据
	 */
	public static String SetBytes(byte[] dataSend, int length) {
		// Stores the caller's array itself, not a copy, so later changes to dataSend show through
		// nets.data.
		nets.data = dataSend;
		nets.length = length;

		System.out.println("xxx");
		System.out.println("check version send bytes length = " + length);
		return "true";
	}

	/**
	 * 设置发送数据长度
	 */
	public static String SetBytes(int length) {
		// Changes only the length; nets.data keeps whatever array the other overload last stored.
		nets.length = length;

		System.out.println("check version send bytes length = " + length);
		return "";
	}

	/**
	 * 设置UpGradeResult
	 */
	public static void SetUpGradeResult(int shResultID) {
		m_shResultID = shResultID;

		System.out.println("upgrade resultID = " + shResultID);
	}

	public int GetIsUpGrade() {
		// For example, SetUpGradeResult(114) makes this return -1, while any other stored code,
		// including the initial -1, gives 0.
		if (m_shResultID == Err_GwNotifyMsg) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * 设置Apk升级参数
	 */
	public static void SetApkUpGrage(int shVersionCheckRes,
			int uiTargetVersion, byte[] url, int length) {

		
		String s_url = null;
		System.out.println("apk checkRes = " + shVersionCheckRes);
		System.out.println("apk TargetVersion = " + uiTargetVersion);
		
		try {
			// length must not exceed url.length or arraycopy throws; zero or a negative length
			// yields an empty URL string.
			if (length > 0) {
				byte[] temp = new byte[length];

				System.arraycopy(url, 0, temp, 0, length);
				s_url = new String(temp, "UTF-8");
			}else{
				s_url = "";
			}

			System.out.println("apk s_url = " + s_url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		m_ApkUpGrade = new STServerUpgradeInfo(shVersionCheckRes,
				uiTargetVersion, s_url);
	}

	/**
	 * 设置Res升级参数
	 */
	public static void SetResUpGrage(int shVersionCheckRes,
			int uiTargetVersion, byte[] url, int length) {

		String s_url = null;
		System.out.println("res checkRes = " + shVersionCheckRes);
		System.out.println("res TargetVersion = " + uiTargetVersion);
		try {
			// Same decoding as SetApkUpGrage, with the result going to m_ResUpGrade.
			if (length > 0) {
				byte[] temp = new byte[length];

				System.arraycopy(url, 0, temp, 0, length);
				s_url = new String(temp, "UTF-8");
			}else{
				s_url = "";
			}
			System.out.println("res s_url = " + s_url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		m_ResUpGrade = new STServerUpgradeInfo(shVersionCheckRes,
				uiTargetVersion, s_url);
	}

	/**
	 * 设置so动态库参数
	 */
	public static void SetSoUpGrage(int shVersionCheckSo, int uiTargetVersion,
			byte[] url, int length) {

		String s_url = null;
		System.out.println("so checkRes = " + shVersionCheckSo);
		System.out.println("so TargetVersion = " + uiTargetVersion);
		try {
			if (length > 0) {
				byte[] temp = new byte[length];

				System.arraycopy(url, 0, temp, 0, length);
				s_url = new String(temp, "UTF-8");
			}else{
				s_url = "";
			}
			System.out.println("so s_url = " + s_url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		m_SoUpGrade = new STServerUpgradeInfo(shVersionCheckSo,
				uiTargetVersion, s_url);
	}

	public native int TestJNI();

	public native int SetDecodeNotifyCheckVerJNI(byte[] data, int length);

	public native boolean DecodeCheckVersionJNI();



}
