/*
 * Fetches the getCategory action and turns each element of the returned JSON array into a typed
 * list item. The base class gets the action name, a pad parameter built from the upload, the 250
 * to 252 message codes and caching turned on. parserJson walks the array and hands each element to
 * the static parserGeneralListPageData, which picks a data class from the item's type. setData
 * stores a list into mData and logs its size, and getRadioListByShowAll can narrow such a list to
 * enabled radio items.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralListPage extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 250;
	public static final int MSG_WHAT_FAIL = 251;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 252;

	public ArrayList<GeneralBaseData> mData;


	public GeneralListPage(String url, String filePrex, Handler handler, BaseFragmentActivity object, boolean bShowWaitDialog) {
		super(url, filePrex, handler, object, bShowWaitDialog);
		// mData has no initializer, so a list assigned to it while the base constructor ran, for
		// example through an overridden method, survives; only a still-null field gets a fresh
		// empty list.
		if(mData == null)
		{
			mData = new ArrayList<GeneralBaseData>();
		}
	}
	
	@Override
	public boolean supportCacheFile()
	{
		return true;
	}
	
	@Override
	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}
	
	@Override
	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}
	
	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	
	@Override
	public String getActionName()
	{
		return "getCategory";
	}

	@Override
	public String getExtParam(Object upload)
	{
		// String concatenation turns the upload into text, so an upload of 3 gives pad=3 and a
		// null upload gives pad=null.
		return "pad=" + upload;
	}
	
	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null){
			return null;
		}
		JSONObject jsonCode = null;
		ArrayList<GeneralBaseData> datas = new ArrayList<GeneralBaseData>();
		for(int i = 0; i < jsonArray.length(); i++){
			jsonCode = JsonUtils.getJsonArray(jsonArray, i);
			// Items with an unhandled type are dropped here, so the result can be shorter than the
			// array: elements of types 2, 99 and 3 yield a RadioData and a ProgramData.
			parserGeneralListPageData(jsonCode, datas);
		}
		return datas;
	}

	@Override
	void setData(Object data)
	{
		// The cast is unchecked, so the argument must be a non-null list of GeneralBaseData, since
		// the size log uses it at once.
		mData = (ArrayList<GeneralBaseData>) data;
		LogUtils.DebugLog("mData.size(): " + mData.size());
	}
	
	public static boolean parserGeneralListPageData(JSONObject jsonCode, ArrayList<GeneralBaseData> datas)
	{
		// Appends and returns true when the item maps to a data class; a null item or unknown type
		// leaves datas unchanged and returns false.
		boolean bRet = true;
		GeneralBaseData data = parserGeneralListPageData(jsonCode);
		if(data != null)
		{
			datas.add(data);
		}
		else
		{
			bRet = false;
		}
		return bRet;
	}
	
	// Builds the data object matching the item's type; unknown types give null
	public static GeneralBaseData parserGeneralListPageData(JSONObject json)
	{
		GeneralBaseData data = null;

		if(json != null)
		{
			int type = GeneralBaseData.getType(json);
			
					switch(type)
					{
					// These three types share one branch where the show type picks the class: show
					// 0 gives CategoryData and any other value gives NewCategoryData, so type 31
					// with show 2 yields a NewCategoryData.
					case 1:
					case 31:			
					case 32:
						int show = GeneralBaseData.getShowType(json);
						if (show == 0)
						{
							CategoryData categoryData = new CategoryData();
							categoryData.parse(json);
							data = categoryData;
						}
						else
						{
							NewCategoryData newCategoryData = new NewCategoryData();
							newCategoryData.parse(json);
							data = newCategoryData;
						}
						break;
					case 2:
						RadioData radioData = new RadioData();
						radioData.parse(json);
						data = radioData;
						break;
					case 3:
						ProgramData programData = new ProgramData();
						programData.parse(json);
						data = programData;
						break;
					case 4:
						DjData djData = new DjData();
						djData.parse(json);
						data = djData;
						break;
					case 5:
						AodData AodData = new AodData();
						AodData.parse(json);
						data = AodData;
						break;
					case 6:
						AlbumData albumData = new AlbumData();
						albumData.parse(json);
						data = albumData;
						break;
					case 7:
						ChaptersData chapterData = new ChaptersData();
						chapterData.parse(json);
						chapterData.type = type;
						data = chapterData;
						break;
					case 20:
						CategoryRecommend recommendData = new CategoryRecommend();
						recommendData.parse(json);
						data = recommendData;
						break;
					case 21:
						CategoryStarDJ starData = new CategoryStarDJ();
						starData.parse(json);
						data = starData;
						break;
					case 23:
						CategorySchedule liveData = new CategorySchedule();
						liveData.parse(json);
						data = liveData;
						break;
					case 22:
						CategorySpecial specialData = new CategorySpecial();
						specialData.parse(json);
						data = specialData;
						break;
					case 26:
						CategoryData relativeData = new CategoryData();
						relativeData.parse(json);
						// CategoryData is reused here and its type is forced to 26 after parsing,
						// so whatever parse stored there is replaced.
						relativeData.type = 26;
						data = relativeData;
						break;
					case 37:
						CategoryCommunity communityData = new CategoryCommunity();
						communityData.parse(json);
						data = communityData;
						break;
					default:
						break;
					}			
		}
		return data;
	}

	/**
	 * bIgnoreIolsale 为 true 时，从列表中挑出所有可以在APP播放的电台，如果没有则返回空列表；否则原样返回列表
	 */
	public static ArrayList<GeneralBaseData> getRadioListByShowAll(ArrayList<GeneralBaseData> data, boolean bIgnoreIolsale)
	{
		// With the flag false, the caller's own list object comes back rather than a copy, so
		// changes to the result change the argument.
		ArrayList<GeneralBaseData> radioListData = data;

		if(bIgnoreIolsale)
		{
			radioListData = new ArrayList<GeneralBaseData>();
			for(int i = 0; i < data.size(); i++)
			{
				GeneralBaseData curData = data.get(i);
				if(curData instanceof RadioData)
				{
					if(((RadioData)curData).enable)
					{
						radioListData.add(data.get(i));
					}
				}
			}
		}
		
		return radioListData;
	}
}
