/*
 * String keys and flag values used by the statistics code, plus the location of the account file
 * on external storage that LoginInfoUtils reads and writes for every game using it.
 */
package com.eltator.gamesdk.statistics.entity;

import android.os.Environment;

public class Constants {

	public static final String FLAG = "tanwanflag";
	public static final String USER_CONFIG = "user_config";
	public static final String LOCAL_DOMAIN_TAG = "local_domain_tag";
	public static final String GAME_ID = "game_id";
	public static final String C_ID = "c_id";
	public static final String S_ID = "s_id";
	public static final String U_ID = "u_id";
	public static final String DEVICE_ID = "device_id";
	public static final String AUTO_OPEN_ONLINE = "auto_open_online";
	
	public static final String ACTIVATE_XML = "activate_xml";
	public static final String YES = "yes";
	public static final String NO = "no";
	public static final String KEY = "YOUR_KEY";

	// 各游戏共用的账号目录与文件（外部存储）
	public static final String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo";
	/**
	 * Built once at class load from the external storage root. The file holds the JSON account
	 * list written by LoginInfoUtils.
	 */
	public static final String ACCOUNT_FILE_PATH = ACCOUNT_DIR_PATH + "/logininfo.ini";
}
