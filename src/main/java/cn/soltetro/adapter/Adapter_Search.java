/*
 * Binds each search result row to a channel name and an availability icon, taking rows from the
 * inherited datas list. getView reuses recycled rows through the ViewHolder tag. The name comes
 * from ChannelName on a Chinese locale and otherwise from ChannelEnName when that is non-empty.
 * When the global setting reports channels available, every row gets the enabled icon; otherwise
 * each row's ChannelAvailable flag picks the icon.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.SettingManager;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.bean.CollectionBean;

import java.util.ArrayList;

public class Adapter_Search extends BaseUIAdapter{

    /**
     * Kept for the locale check and for loading the icon images.
     */
    private Context mcontext;
    public Adapter_Search(Context context) {
        super(context);
        mcontext = context;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Local alias of the inherited list; position indexes straight into it.
        ArrayList<CollectionBean> data = datas;
        final ViewHolder holder;
        // Only a fresh inflation looks up the child views; a recycled row gets its holder back
        // from the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_recommend, null);
            holder = new ViewHolder();
            holder.radio_name_text = (TextView)convertView.findViewById(R.id.radio_name);
            holder.radio_enable = (ImageView) convertView.findViewById(R.id.radio_enable);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }


        if(SettingManager.getInstance().isAvailableChannel()){
            if (CommUtils.isChinese(mcontext)){
                holder.radio_name_text.setText(data.get(position).ChannelName);
            }else {
                // On a non-Chinese locale an empty English name falls back to ChannelName, so the
                // text is never left blank when ChannelName has a value.
                if (data.get(position).ChannelEnName.length() > 0){
                    holder.radio_name_text.setText(data.get(position).ChannelEnName);
                }else {
                    holder.radio_name_text.setText(data.get(position).ChannelName);
                }
            }
            CommUtils.setCacheImageResource(mcontext, holder.radio_enable, R.drawable.radio_enable);
        }
        else{
            // Picks the name by the same rule as the branch above; only the icon choice differs.
            if (CommUtils.isChinese(mcontext)){
                holder.radio_name_text.setText(data.get(position).ChannelName);
            }else {
                if (data.get(position).ChannelEnName.length() > 0){
                    holder.radio_name_text.setText(data.get(position).ChannelEnName);
                }else {
                    holder.radio_name_text.setText(data.get(position).ChannelName);
                }
            }

            // "1" shows the enabled icon and "0" the disabled one; any other value, such as "" or
            // "2", falls through to the enabled icon.
            if(data.get(position).ChannelAvailable.equals("1")||data.get(position).ChannelAvailable.equals("0")){
                if(data.get(position).ChannelAvailable.equals("1")){
                    CommUtils.setCacheImageResource(mcontext, holder.radio_enable, R.drawable.radio_enable);
                }else if(data.get(position).ChannelAvailable.equals("0")){
                    CommUtils.setCacheImageResource(mcontext, holder.radio_enable, R.drawable.radio_disable);
                }
            }else{
                CommUtils.setCacheImageResource(mcontext, holder.radio_enable, R.drawable.radio_enable);
            }
        }

        return convertView;
    }


    /**
     * Cached child views of one inflated row, filled once and reattached through the view tag.
     */
    class ViewHolder{
        TextView radio_name_text;
        ImageView radio_enable;

        TextView radio_fm;
        TextView radio_state_text;
    }
}
