package com.umeng.update;

/** Plain stand-in for umeng's download listener (see UmengUpdateAgent). */
public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
