/*
 * Shows up to three area panels (up, center, down) in one page of the home screen, filled from the
 * AreaInfo list handed to the constructor. onCreateView shows one panel per list entry, giving
 * each a background chosen by getResId from the area id plus the entry's spatial label and
 * equipment info. Tapping a panel opens an AreaDetailsDialog for the entry at the same index, so
 * panel order and list order must match.
 */
package neat.smart.assistance.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class HomeViewpagetFragment2 extends Fragment implements View.OnClickListener {
    private View m_view = null;
    Context m_context;
    /**
     * Entries 0, 1 and 2 feed the up, center and down panels, both for display and for the click
     * dialogs.
     */
    private List<AreaInfo> areaInfos;
    private RelativeLayout layoutUp,layoutCenter,layoutDown;
    private TextView up_location_text,Center_location_text,Down_location_text;
    private TextView up_info_text,Center_info_text,Down_info_text;


    /**
     * Leaves m_context and areaInfos null, so onCreateView can only run on an instance made with
     * the two-argument constructor.
     */
    public HomeViewpagetFragment2() {
    }

    /**
     * The annotation silences the lint check that fragments should be built only through a
     * no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public HomeViewpagetFragment2(Context context, List<AreaInfo> areaInfos) {
        m_context = context;
        this.areaInfos = areaInfos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        m_view = inflater.inflate(
                R.layout.home_view_fragment_layout_2, container, false);

        layoutUp = (RelativeLayout)m_view.findViewById(R.id.layout1);
        layoutCenter = (RelativeLayout)m_view.findViewById(R.id.layout2);
        layoutDown = (RelativeLayout)m_view.findViewById(R.id.layout3);
        layoutUp.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutDown.setOnClickListener(this);

        up_location_text = (TextView)m_view.findViewById(R.id.home_location_text1);
        Center_location_text = (TextView)m_view.findViewById(R.id.home_location_text2);
        Down_location_text = (TextView)m_view.findViewById(R.id.home_location_text3);
        up_info_text = (TextView)m_view.findViewById(R.id.home_info_text1);
        Center_info_text = (TextView)m_view.findViewById(R.id.home_info_text2);
        Down_info_text = (TextView)m_view.findViewById(R.id.home_info_text3);

        // The list size picks how many panels show, filled top-down. For a size of 2, the up and
        // center panels show entries 0 and 1 and the down panel is hidden but keeps its layout
        // space, because INVISIBLE is used rather than GONE.
        switch (areaInfos.size()){
            case 1:
                layoutUp.setVisibility(View.VISIBLE);
                layoutUp.setBackgroundResource(getResId(areaInfos.get(0).getAreaId()));
                layoutCenter.setVisibility(View.INVISIBLE);
                layoutDown.setVisibility(View.INVISIBLE);
                up_location_text.setText(areaInfos.get(0).getSpatialLabel());
                up_info_text.setText(areaInfos.get(0).getEquipmentUsedInfo());
                break;
            case 2:
                layoutUp.setVisibility(View.VISIBLE);
                layoutUp.setBackgroundResource(getResId(areaInfos.get(0).getAreaId()));
                layoutCenter.setVisibility(View.VISIBLE);
                layoutCenter.setBackgroundResource(getResId(areaInfos.get(1).getAreaId()));
                layoutDown.setVisibility(View.INVISIBLE);
                up_location_text.setText(areaInfos.get(0).getSpatialLabel());
                up_info_text.setText(areaInfos.get(0).getEquipmentUsedInfo());
                Center_location_text.setText(areaInfos.get(1).getSpatialLabel());
                Center_info_text.setText(areaInfos.get(1).getEquipmentUsedInfo());
                break;
            case 3:
                layoutUp.setVisibility(View.VISIBLE);
                layoutUp.setBackgroundResource(getResId(areaInfos.get(0).getAreaId()));
                layoutCenter.setVisibility(View.VISIBLE);
                layoutCenter.setBackgroundResource(getResId(areaInfos.get(1).getAreaId()));
                layoutDown.setVisibility(View.VISIBLE);
                layoutDown.setBackgroundResource(getResId(areaInfos.get(2).getAreaId()));
                up_location_text.setText(areaInfos.get(0).getSpatialLabel());
                up_info_text.setText(areaInfos.get(0).getEquipmentUsedInfo());
                Center_location_text.setText(areaInfos.get(1).getSpatialLabel());
                Center_info_text.setText(areaInfos.get(1).getEquipmentUsedInfo());
                Down_location_text.setText(areaInfos.get(2).getSpatialLabel());
                Down_info_text.setText(areaInfos.get(2).getEquipmentUsedInfo());
                break;
            // Covers an empty list and lists longer than three, and hides all panels in both
            // cases.
            default:
                layoutUp.setVisibility(View.INVISIBLE);
                layoutCenter.setVisibility(View.INVISIBLE);
                layoutDown.setVisibility(View.INVISIBLE);
                break;
        }
        return m_view;
    }

    @Override
    public void onClick(View v) {
        // Panel ids map to fixed list indexes, so layout1 always opens the dialog for entry 0.
        switch (v.getId()){
            case R.id.layout1:
                new AreaDetailsDialog(getActivity(),areaInfos.get(0),R.style.area_Dialog).show();
                break;
            case R.id.layout2:
                new AreaDetailsDialog(getActivity(),areaInfos.get(1),R.style.area_Dialog).show();
                break;
            case R.id.layout3:
                new AreaDetailsDialog(getActivity(),areaInfos.get(2),R.style.area_Dialog).show();
                break;
            default:
                break;
        }
    }
    /**
     * Returns a fixed label for area ids 1 to 6 and a shared fallback label for any other id.
     */
    public String getAreaName(Integer areaId){
        String areaName;
        switch (areaId) {
            case 1:
                areaName = "客厅";
                break;
            case 2:
                areaName = "卧室";
                break;
            case 3:
                areaName = "厨房";
                break;
            case 4:
                areaName = "书房";
                break;
            case 5:
                areaName = "阳台";
                break;
            case 6:
                areaName = "卫生间";
                break;
            default:
                areaName = "自定义";
                break;
        }
        return areaName;
    }
    /**
     * Maps an area id to a title background drawable. For example, 4 gives the light-green
     * drawable, and an unknown id such as 9 falls back to the same green drawable as id 1.
     */
    public int getResId(int areaId){
        int resid;
        switch (areaId) {
            case 1:
                resid = R.drawable.home_content_title_green;
                break;
            case 2:
                resid = R.drawable.home_content_title_blue;
                break;
            case 3:
                resid = R.drawable.home_content_title_orange;
                break;
            case 4:
                resid = R.drawable.home_content_title_lightgreen;
                break;
            case 5:
                resid = R.drawable.home_content_title_darkblue;
                break;
            case 6:
                resid = R.drawable.home_content_title_red;
                break;
            default:
                resid = R.drawable.home_content_title_green;
                break;
        }
        return resid;
    }
}
