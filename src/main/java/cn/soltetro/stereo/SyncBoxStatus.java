/*
 * Mirrors a speaker box's reported playback onto the local PlayManager singleton. sync first maps
 * the box status text to an engine state code with getBoxState and forwards it as message 1000.
 * Unless that code is 6, the "stop" mapping, it asks StereoUtils for the state's play type and
 * routes it to the live-radio, radio-playback or album handler. Each handler builds list data and
 * passes it to PlayManager.syncBoxState with the matching type number. syncBoxPosition forwards
 * progress separately as message 1001, and the class keeps no state of its own.
 */
package cn.soltetro.stereo;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.wifiManager.utils.AlbumPlayName;
import cn.wifiManager.utils.PlayState;
import cn.wifiManager.utils.Position;

import com.alibaba.fastjson.JSON;

public class SyncBoxStatus {

    /**
     * Sends message 1000 with argument 1 and the mapped state code; sync calls this before any
     * list update, so the engine state changes even when no list is rebuilt.
     */
    private void onQuery_boxState(int state){
        PlayManager plm = PlayManager.getInstance();
        LogUtils.d("sync onQueryBox live --> send state msg boxState  " + state);
        plm.handlePlaybackEngineMessage(1000, 1, state);
    }

    /**
     * If the local player is already in album play (type 2) and its album id equals the "ad" field
     * parsed from the state's name JSON, the current list is reused and no new list is built. The
     * chapter whose id equals "cd" becomes playIndex. If no chapter matches, a ChaptersData built
     * from "cd", "cn" and an album details URL is appended and becomes the last index; for
     * example, three chapters with no match gives index 3. In every other case a fresh list is
     * built from the state and toPlayIndex stays 0.
     */
    private void onQuery_album(PlayState state){
        AlbumChaptersListData listData = null;
        int toPlayIndex = 0;
        LogUtils.d("sync onQuery_album album id " + state.id + " url " + state.url);
        if(PlayManager.getInstance().getPlayType() == 2
                && ((AlbumData)((AlbumChaptersListData)PlayManager.getInstance().getPlayListData()).album).id.equals(JSON.parseObject(state.name.toString(),AlbumPlayName.class).getAd())){
            listData = (AlbumChaptersListData)PlayManager.getInstance().getPlayListData();
            LogUtils.d("sync onQuery_album have " + listData.mList.size() + " playIndex " + listData.playIndex);
            boolean ishave = false;
            AlbumPlayName albumPlayName = JSON.parseObject(state.name.toString(),AlbumPlayName.class);
            String adruce = StereoUtils.getAlbumDetailsUrl(albumPlayName.getAd(),"0",false);
            ChaptersData chapdata = new ChaptersData();
            chapdata.id = albumPlayName.getCd();
            chapdata.name = albumPlayName.getCn();
            chapdata.details_url = adruce;
            for(int i = 0; i < listData.mList.size(); i++){
                LogUtils.d("sync onQuery_album listdata cd " + ((GeneralBaseData)listData.mList.get(i)).id + "--" + chapdata.id);
                if(((GeneralBaseData)listData.mList.get(i)).id.equals(chapdata.id)){
                    listData.playIndex = i;
                    toPlayIndex = i;
                    ishave = true;
                    break;
                }
            }
            LogUtils.d("sync onQuery_album ishave " + ishave + " playIndex " + listData.playIndex);
            if(!ishave){
                listData.mList.add(chapdata);
                listData.playIndex = listData.mList.size() - 1;
                toPlayIndex = listData.mList.size() - 1;
            }

        }else{
            listData = StereoUtils.getAlbumDataFromPlayState(state);
        }
        // A null list means the state could not be turned into album data, so nothing is synced.
        if(listData != null){
            PlayManager.getInstance().syncBoxState(2, listData, toPlayIndex);
        }
    }

    private void onQuery_radio_playback(PlayState state){
        // Radio playback is always synced at index 0, and only when StereoUtils returns non-null
        // data.
        RadioDetailsPageData listData = StereoUtils.getPlayBackDataFromPlayState(state);
        if(listData != null){
            PlayManager.getInstance().syncBoxState(1, listData, 0);
        }
    }

    private void onQuery_radio_live(PlayState state){
        // Live radio is synced as type 0 at index 0, and a null result skips the sync.
        RadioListData listData = StereoUtils.getLiveDataFromPlayState(state);
        if(listData != null){
            PlayManager.getInstance().syncBoxState(0, listData, 0);
        }
    }

    // Maps the box's status text to the playback engine's state code
    private int getBoxState(String boxDescription){
        // Any status text other than the four listed stays 0.
        int boxState = 0;
        if(boxDescription.equals("play")){
            boxState = 4;
        }else if(boxDescription.equals("loading")) {
            boxState = 3;

        }else if(boxDescription.equals("pause")) {
            boxState = 8;

        }else if(boxDescription.equals("stop")) {
            boxState = 6;
        }
        return boxState;
    }

    public void sync(PlayState state){
        onQuery_boxState(getBoxState(state.status));
        // Code 6 comes only from "stop", so a stopped box updates the engine state but leaves the
        // play list untouched.
        if(getBoxState(state.status) != 6) {
            switch (StereoUtils.getPlayTypeFromPlayState(state)) {
                case 0:
                    onQuery_radio_live(state);
                    break;
                case 1:
                    onQuery_radio_playback(state);
                    break;
                case 2:
                    onQuery_album(state);
                    break;
                default:
                    break;
            }
        }
    }

    public void syncBoxPosition(Position position){
        // Position is forwarded for every local play type except 1, the type used for radio
        // playback.
        if(PlayManager.getInstance().getPlayType() != 1) {
            PlayManager.getInstance().handlePlaybackEngineMessage(1001, position.curr, position.total);
        }
    }
}
