package com.xm.version;

/**
 * What the version server answered for one part (apk, resources or library): 90 must upgrade,
 * 89 upgrade recommended, anything else nothing to do; the version to reach and where to get it.
 */
public class STServerUpgradeInfo {
	public int m_shVersionCheckRes;
	public int m_uiTargetVersion;
	public String m_szDownloadURL;

	public STServerUpgradeInfo(int shVersionCheckRes, int uiTargetVersion, String szDownloadURL) {
		m_shVersionCheckRes = shVersionCheckRes;
		m_uiTargetVersion = uiTargetVersion;
		m_szDownloadURL = szDownloadURL;
	}
}
