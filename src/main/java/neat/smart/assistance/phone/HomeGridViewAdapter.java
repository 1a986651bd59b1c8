/*
 * Grid adapter that draws one cell per EquipmentInfo for a single area, with the area id selecting
 * the icon set, the corner-label drawable and the colour of the "on" background. getView inflates
 * or reuses a cell through the ViewHolder, then sets every visual attribute on each call, because
 * a recycled cell still carries the previous item's colours, sizes and backgrounds. setData swaps
 * the list and triggers a redraw. While MyApplication.isNeedRecord is set, drawing also records
 * each device name in MyApplication.SearchMap.
 */
package neat.smart.assistance.phone;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<EquipmentInfo> equipmentInfos;
    private Integer areaId;
    private MyApplication application;

	public HomeGridViewAdapter(Context context, Integer areaId, List<EquipmentInfo> equipmentInfos) {
		super();
		this.context = context;
        this.areaId = areaId;
        this.equipmentInfos = equipmentInfos;
        // The context must belong to an application whose Application object is MyApplication, or
        // this cast throws ClassCastException.
        application = (MyApplication)context.getApplicationContext();
	}

	public void setData(List<EquipmentInfo> equipmentInfos){
        this.equipmentInfos = equipmentInfos;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return equipmentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return equipmentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
            LayoutInflater inflater =LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.home_grid_view_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.description);
			holder.iv = (ImageView) convertView.findViewById(R.id.img);
			holder.clock=(ImageView) convertView.findViewById(R.id.clock);
            holder.stateText=(TextView) convertView.findViewById(R.id.location_text);
			holder.linearbg = (LinearLayout)convertView.findViewById(R.id.linear_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Names are recorded only as cells are drawn, so devices never scrolled into view are not
        // added; an existing name is left as is.
        if(MyApplication.isNeedRecord){
            if(!MyApplication.SearchMap.containsKey(equipmentInfos.get(position).getName())){
                MyApplication.SearchMap.put(equipmentInfos.get(position).getName(),equipmentInfos.get(position).getName());
            }
        }

		// The icon depends on area, control type and on/off state together, all resolved by
		// MyApplication.getEquipmentResId.
		holder.iv.setImageResource(application.getEquipmentResId(areaId, equipmentInfos.get(position).getControlId(),equipmentInfos.get(position).getOnOrOff()));
		holder.tv.setText(equipmentInfos.get(position).getEquipmentName());

		// Reset to white at size 12 first, so a recycled cell does not keep the colour or smaller
		// size set for a previous item.
		holder.stateText.setTextColor(Color.WHITE);
        holder.stateText.setTextSize(12);
        if(equipmentInfos.get(position).getStateText().equals(" ！")){
            holder.stateText.setTextColor(Color.parseColor("#A25AE9"));
        }
        if(equipmentInfos.get(position).getStateText().equals("正开") || equipmentInfos.get(position).getStateText().equals("正关")){
            holder.stateText.setTextSize(8);
        }

        holder.stateText.setBackgroundResource(getAngleResId(areaId));
		holder.stateText.setText(equipmentInfos.get(position).getStateText());
		
		// Cleared before the switch so an off device, or a reused cell that was on, shows no
		// background; e.g. areaId 3 with onOrOff true gets yellow_round_bg_2x, with false it stays
		// transparent.
		holder.linearbg.setBackgroundColor(Color.TRANSPARENT);
		
		// Unboxes the Integer areaId; areas outside 1 to 6 never get a coloured background.
		switch (areaId) {
		case 1:
			if (equipmentInfos.get(position).getOnOrOff()) {
				holder.linearbg.setBackgroundResource(R.drawable.darkgreen_round_bg);
			}
			break;
		case 2:
			if (equipmentInfos.get(position).getOnOrOff()) {
				holder.linearbg.setBackgroundResource(R.drawable.lightblue_round_bg_2x);
			}
			break;
		case 3:
			if (equipmentInfos.get(position).getOnOrOff()) {
				holder.linearbg.setBackgroundResource(R.drawable.yellow_round_bg_2x);
			}
			break;
		case 4:
			if (equipmentInfos.get(position).getOnOrOff()) {
				holder.linearbg.setBackgroundResource(R.drawable.green_round_bg_2x);
			}
			break;
		case 5:
			if (equipmentInfos.get(position).getOnOrOff()) {
				holder.linearbg.setBackgroundResource(R.drawable.blue_round_bg_2x);
			}
			break;
		case 6:
			if (equipmentInfos.get(position).getOnOrOff()) {
				holder.linearbg.setBackgroundResource(R.drawable.pink_round_bg_2x);
			}
			break;
			
		default:
			holder.linearbg.setBackgroundColor(Color.TRANSPARENT);
			break;
      
		}

		// The timer icon is always hidden here, whatever isTiming holds.
		holder.clock.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
		ImageView clock;//是否有定时
		TextView stateText;
		LinearLayout linearbg;//背景
	}

    /**
     * Unknown areas fall back to lightgreen_short_cut, the same drawable as area 4; e.g. areaId 7
     * returns lightgreen_short_cut.
     */
    public int getAngleResId(int areaId){
        int resId = R.drawable.lightgreen_short_cut;
        switch (areaId) {
            case 1:
                resId = R.drawable.green_short_cut;
                break;
            case 2:
                resId = R.drawable.blue_short_cut;
                break;
            case 3:
                resId = R.drawable.orange_short_cut;
                break;
            case 4:
                resId = R.drawable.lightgreen_short_cut;
                break;
            case 5:
                resId = R.drawable.darkblue_short_cut;
                break;
            case 6:
                resId = R.drawable.red_short_cut;
                break;
            default:
                break;
        }
        return resId;
    }

}
