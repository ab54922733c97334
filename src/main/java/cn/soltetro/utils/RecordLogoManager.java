package cn.soltetro.utils;

import java.util.ArrayList;

/**
 * The recording logos saved in the app folder ("recordlogo.dat"), loaded on creation.
 */
public class RecordLogoManager {

	public ArrayList<RecordLogoData> mData;

	@SuppressWarnings("unchecked")
	public RecordLogoManager() {
		Object obj = ObjectUtils.loadObjectData(FileUtils.getAppBasePath() + "recordlogo.dat");
		if (obj instanceof ArrayList) {
			mData = (ArrayList<RecordLogoData>) obj;
		} else {
			mData = new ArrayList<RecordLogoData>();
		}
	}
}
