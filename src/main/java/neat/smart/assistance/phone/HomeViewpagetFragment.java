/*
 * Shows one area's equipment as a grid page, under a title bar with the area's location,
 * temperature and usage text, and opens a control dialog or activity for a tapped item chosen by
 * its control id. The constructor registers this fragment in the application's fragmentMap under
 * each equipment name, so code holding a name can call updateData or update. Both calls post
 * messages to mHandler, which copies the new state into the matching EquipmentInfo of m_areaInfo
 * and refreshes the adapter. The equipment list reaches the adapter only once the page is visible.
 * A scroll listener adds the names of items left on screen after a user scroll to
 * MyApplication.SearchMap2.
 */
package neat.smart.assistance.phone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.equipment.ActivitySingleEquipment;

import java.util.ArrayList;

import neat.smart.assistance.phone.cam.ControlCameraActivity;

public class HomeViewpagetFragment extends Fragment {

	private View m_view = null;
	private HomeViewpagetFragment	homeViewpagetFragment;
	private Context					m_context;
	private AreaInfo				m_areaInfo;
	private RelativeLayout			titlelayout;
	private GridView				gridView;
	private TextView				home_location_text;
	private TextView				home_temperature_text;
	private TextView				home_info_text;
	/**
	 * The "kk" defaults are shown only if the two-argument constructor never ran; that constructor
	 * replaces all three with values from the AreaInfo.
	 */
	private String					location_text		= "kk";			//位置
	private String					temperature_text	= "kk";			//温度
	private String					info_text			= "kk";			//信息
	private HomeGridViewAdapter		adapter;
	/**
	 * onDestroy calls notifyAll on this object, waking any thread blocked in wait on it.
	 */
	private Object					mLockedObject		= new Object();
	private Boolean					IsTimeOut			= false;
	private ProgressDialog			progressDialog;
	private MyApplication			application;

	/**
	 * Lets the framework re-create the fragment; it fills none of the area fields, which only the
	 * two-argument constructor sets.
	 */
	public HomeViewpagetFragment() {
	}

	/**
	 * The annotation lets lint accept a fragment with a non-default constructor.
	 */
	@SuppressLint("ValidFragment")
	public HomeViewpagetFragment(Context context, AreaInfo areaInfo) {
		this.m_context = context;
		application = (MyApplication) m_context.getApplicationContext();
		this.m_areaInfo = areaInfo;
		this.location_text = m_areaInfo.getSpatialLabel();
		this.temperature_text = m_areaInfo.getAreaTemperature();
		this.info_text = m_areaInfo.getEquipmentUsedInfo();
		// Each equipment name maps to this fragment; if another area's fragment registers the same
		// name later, that later one replaces this entry.
		for ( int i = 0; i < m_areaInfo.getEquipmentInfos().size(); i++ ) {
			application.fragmentMap.put(m_areaInfo.getEquipmentInfos().get(i).getName(), this);
		}
	}

	/**
	 * Distinct what-codes: one carries an EquipmentInfo to merge, the other asks only for a
	 * redraw.
	 */
	private static final int	MSG_UPDATE_EQUIPMENT	= 0x1003;
	private static final int	MSG_UPDATE			= 0x1004;
	/**
	 * Set by onScroll after the first layout call, cleared when an idle state is handled.
	 */
	private Boolean				scrolledSinceIdle	= false;
	private Boolean				initialScrollSeen	= false;
	private Boolean				notYetShown			= true;
	/**
	 * Created with no Looper argument, so messages run on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler			mHandler			= new Handler() {
														@Override
														public void handleMessage( final Message msg ) {
															switch ( msg.what ) {
																case MSG_UPDATE_EQUIPMENT:
																	final EquipmentInfo equipmentInfo = (EquipmentInfo) msg.obj;

																	// Matches by name and copies on/off and state text
																	// onto the first list entry with that name, then
																	// stops. When the dialog listeners below pass the
																	// list item itself, the copy leaves it unchanged and
																	// the refresh is what matters.
																	for ( int i = 0; i < m_areaInfo.getEquipmentInfos().size(); i++ ) {
																		if (equipmentInfo.getName().equals(
																				m_areaInfo.getEquipmentInfos().get(i).getName())) {
																			m_areaInfo.getEquipmentInfos().get(i).setOnOrOff(
																					equipmentInfo.getOnOrOff());
																			m_areaInfo.getEquipmentInfos().get(i).setStateText(
																					equipmentInfo.getStateText());
																			break;
																		}

																	}
																	adapter.notifyDataSetChanged();

																	break;
																case MSG_UPDATE:
																	// adapter stays null until onCreateView runs, so a
																	// refresh posted before that is ignored.
																	if (adapter != null) {
																		adapter.notifyDataSetChanged();
																	}

																	break;
																default:
																	break;
															}
														}
													};

		//设置新数据
		public void setUserVisibleHint( boolean isVisibleToUser ) {
			super.setUserVisibleHint(isVisibleToUser);
			if ( isVisibleToUser ) {
				// notYetShown is true only until the first time the page is shown. That first visit loads
				// the equipment list into the adapter and counts once in shownPageCount; every later
				// visit only posts a refresh.
				if ( notYetShown ) {
					notYetShown = false;
					if (adapter != null) {
						// If the page becomes visible before onCreateView, adapter is still null
						// here; onCreateView then sees getUserVisibleHint true and gives the
						// adapter the full list itself.
						adapter.setData(m_areaInfo.getEquipmentInfos());
					}
					MyApplication.shownPageCount += 1;
					
				} else {
					update();
				}
				
			}
		}

	public void onDestroy() {
		super.onDestroy();
		synchronized ( mLockedObject ) {
			mLockedObject.notifyAll();
		}
	}

	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// attachToRoot is false because the container adds the returned view itself.
		m_view = inflater.inflate(R.layout.home_view_fragment_layout, container, false);

		this.titlelayout = (RelativeLayout) m_view.findViewById(R.id.title_layout);
		this.gridView = (GridView) m_view.findViewById(R.id.home_grid_view);
		this.home_location_text = (TextView) m_view.findViewById(R.id.home_location_text);
		this.home_temperature_text = (TextView) m_view.findViewById(R.id.home_temperature_text);
		this.home_info_text = (TextView) m_view.findViewById(R.id.home_info_text);

		titlelayout.setOnClickListener(new View.OnClickListener() {

			public void onClick( View v ) {
				AreaDetailsDialog areaDetailsDialog = new AreaDetailsDialog(getActivity(), m_areaInfo, R.style.area_Dialog);
				areaDetailsDialog.show();

			}
		});
		// Area ids 1 to 6 each pick a title colour; any other id keeps the background set in the
		// layout.
		switch ( m_areaInfo.getAreaId() ) {
			case 1: {
				titlelayout.setBackgroundResource(R.drawable.home_content_title_green);
				break;
			}
			case 2: {
				titlelayout.setBackgroundResource(R.drawable.home_content_title_blue);
				break;
			}
			case 3: {
				titlelayout.setBackgroundResource(R.drawable.home_content_title_orange);
				break;
			}
			case 4: {
				titlelayout.setBackgroundResource(R.drawable.home_content_title_lightgreen);
				break;
			}
			case 5: {
				titlelayout.setBackgroundResource(R.drawable.home_content_title_darkblue);
				break;
			}
			case 6: {
				titlelayout.setBackgroundResource(R.drawable.home_content_title_red);
				break;
			}
		}
		home_location_text.setText(location_text);
		home_temperature_text.setText(temperature_text);
		home_info_text.setText(info_text);
		// A page visible at creation gets the full list at once; any other page starts empty and
		// setUserVisibleHint fills it on first view. Example: in a pager, the current page shows
		// its devices immediately while its neighbour loads them when swiped to.
		adapter = new HomeGridViewAdapter(m_context, m_areaInfo.getAreaId(), this.getUserVisibleHint()?m_areaInfo.getEquipmentInfos():new ArrayList<EquipmentInfo>());
		gridView.setAdapter(adapter);

		/**
		 * 设置控制面板监听事件
		 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, final int position, long id ) {
				// position indexes m_areaInfo's list directly, the same list handed to the
				// adapter, so the two must keep the same order.
				final EquipmentInfo currentEq = m_areaInfo.getEquipmentInfos().get(position);
				Bundle bundle = new Bundle();
				String controlIdText = String.valueOf(m_areaInfo.getEquipmentInfos().get(position).getControlId());
				String eqName = m_areaInfo.getEquipmentInfos().get(position).getName();
				String eqLabel = m_areaInfo.getEquipmentInfos().get(position).getEquipmentName();
				String line = m_areaInfo.getEquipmentInfos().get(position).getLine();
				String subType = m_areaInfo.getEquipmentInfos().get(position).getSubType();
				String address = m_areaInfo.getEquipmentInfos().get(position).getAddress();
				// These keys travel in the bundle to each activity started below; the lock and
				// camera cases add more keys before starting.
				bundle.putString("label", eqLabel);
				bundle.putString("name", eqName);
				bundle.putInt("id",currentEq.getControlId());
				bundle.putString("line",line);
				bundle.putString("sub_type",subType);
				bundle.putString("address", address);
				// Several control ids share one case. Dialog cases register a listener that writes
				// the chosen state onto currentEq and posts it through updateData; cases that
				// start an activity change no state here. An unknown id only shows a toast.
				switch ( m_areaInfo.getEquipmentInfos().get(position).getControlId() ) {
					case 1://电器
					case 11://电器
					case 17://电器
					case 23://电器
					case 36://电器
						DeviceControlApplianceActivity applianceDialog = new DeviceControlApplianceActivity(getActivity(), controlIdText,
								eqName, eqLabel, currentEq.getEquipment(), R.style.area_Dialog);
						applianceDialog.show();

						// Called on dismiss with the final on/off state; true becomes "开" and
						// false "关" before the grid is refreshed.
						applianceDialog.setMyListener(new MyApplication.onDismissComplete() {
							public void onComplete( String name, Boolean state ) {
								currentEq.setOnOrOff(state);
								if ( state )
									currentEq.setStateText("开");
								else
									currentEq.setStateText("关");
								updateData(currentEq);
							}
						});

						break;
					case 54://音响54
						Intent music54Intent = new Intent(m_context, DeviceControlMusic54Activity.class);
						music54Intent.putExtras(bundle);
						m_context.startActivity(music54Intent);
						break;
					case -100://音响
					case 24://音响
						Intent musicIntent = new Intent(m_context, DeviceControlMusicActivity.class);
						musicIntent.putExtras(bundle);
						startActivity(musicIntent);
						break;
					case -101://门锁
					case 30://门锁
						bundle.putString("type", "lock");
						// With a gateway local IP set, the lock screen opens directly. Without one
						// it opens only for equipment that allows remote use; otherwise a toast
						// asks the user to operate on the local network.
						String ip = ServiceUtil.getService().getZytCore().getAppInfo().getGwLocalhostIP();
						if ( !ip.isEmpty() && ip.length() != 0 ) {
							Intent lockIntent = new Intent(m_context, GestureLockActivity.class);
							lockIntent.putExtras(bundle);
							startActivity(lockIntent);
						} else {
							if(m_areaInfo.getEquipmentInfos().get(position).getAllowremote()){
								Intent lockIntent = new Intent(m_context, GestureLockActivity.class);
								lockIntent.putExtras(bundle);
								startActivity(lockIntent);
							}else{
								Toast.makeText(getActivity(), "请在局域网操作", Toast.LENGTH_SHORT).show();
							}
						}

						break;
					//空调
					case 3://空调
					case -2://空调
					case 20://空调
						DeviceControlAirConditionActivity AirConditionDialog = new DeviceControlAirConditionActivity(getActivity(),
								controlIdText, eqName, eqLabel, m_areaInfo.getEquipmentInfos().get(position).getEquipment().copy(), R.style.area_Dialog);
						AirConditionDialog.show();

						AirConditionDialog.setMyListener(new MyApplication.onDismissComplete() {
							public void onComplete( String name, Boolean state ) {
								currentEq.setOnOrOff(state);
								if ( state )
									currentEq.setStateText("开");
								else
									currentEq.setStateText("关");
								updateData(currentEq);
							}
						});
						break;
					case 29:
					case 34:
					case 35:
					case 52:
					case 21:
					case -102:
					case -103:
					case -104:
						// These ids share the central-air dialog, built from the item's line, sub
						// type and address.
						DeviceControlCenterAirActivity centerAirDialog = new DeviceControlCenterAirActivity(getActivity(), controlIdText, eqName, eqLabel, line, subType, address,
								R.style.area_Dialog);
						centerAirDialog.show();
						centerAirDialog.setMyListener(new MyApplication.onDismissComplete() {
							public void onComplete( String name, Boolean state ) {
								currentEq.setOnOrOff(state);
								if ( state )
									currentEq.setStateText("开");
								else
									currentEq.setStateText("关");
								updateData(currentEq);
							}
						});
						break;
					case 55://中央空调
						// Id 55 replaces line with the equipment id before building the same
						// dialog, so that dialog gets the equipment id where the other ids pass
						// the item's line.
						line = m_areaInfo.getEquipmentInfos().get(position).getEquipment().getEquipmentid();
						DeviceControlCenterAirActivity centerAirDialog55 = new DeviceControlCenterAirActivity(getActivity(), controlIdText, eqName,
								eqLabel, line, subType, address,
								R.style.area_Dialog);
						centerAirDialog55.show();
						centerAirDialog55.setMyListener(new MyApplication.onDismissComplete() {
							public void onComplete( String name, Boolean state ) {
								currentEq.setOnOrOff(state);
								if ( state )
									currentEq.setStateText("开");
								else
									currentEq.setStateText("关");
								updateData(currentEq);
							}
						});
						break;
					case 2://智能灯
					case 25://智能灯
					case 32://智能灯
					case 37://智能灯
					case 53://智能灯
						DeviceControlSmartLightActivity SmartLightDialog = new DeviceControlSmartLightActivity(getActivity(), controlIdText, eqName,
								eqLabel, currentEq.getEquipment(), R.style.area_Dialog);
						SmartLightDialog.show();
						SmartLightDialog.setMyListener(new MyApplication.onDismissComplete() {
							public void onComplete( String name, Boolean state ) {
								Log.e(name, state + "");
								currentEq.setOnOrOff(state);
								if ( state )
									currentEq.setStateText("开");
								else
									currentEq.setStateText("关");
								updateData(currentEq);
							}
						});
						break;
					case 4://新风
					case 40://新风
					case 22://新风
						DeviceControlXinFengActivity XinFengDialog = new DeviceControlXinFengActivity(getActivity(), controlIdText, eqName, eqLabel,
								R.style.area_Dialog);
						XinFengDialog.show();
						XinFengDialog.setMyListener2(new MyApplication.onDismissComplete2() {
							// Only state 1 turns the item on. Example: state 2 leaves it off with
							// text "正开", -1 gives "停", and any value other than 1, -1, 2 or 3
							// gives "关".
							public void onComplete( String name, int state ) {
								if ( state == 1 ) {
									currentEq.setOnOrOff(true);
									currentEq.setStateText("开");
								} else if ( state == -1 ) {
									currentEq.setOnOrOff(false);
									currentEq.setStateText("停");
								} else if (state==2){
									currentEq.setOnOrOff(false);
									currentEq.setStateText("正开");
								} else if (state==3){
									currentEq.setOnOrOff(false);
									currentEq.setStateText("正关");
								}else {
									currentEq.setOnOrOff(false);
									currentEq.setStateText("关");
								}
								updateData(currentEq);
							}
						});
						break;
					case 56://新风56
						DeviceControlXinFeng56Activity XinFeng56Dialog = new DeviceControlXinFeng56Activity(getActivity(), controlIdText, eqName, eqLabel,
								R.style.area_Dialog);
						XinFeng56Dialog.show();
						XinFeng56Dialog.setMyListener2(new MyApplication.onDismissComplete2() {
							// For id 56, state 1 is on "开", 0 is off "关", and any other value
							// marks the item off with "!".
							public void onComplete( String name, int state ) {
								if ( state == 1 ) {
									currentEq.setOnOrOff(true);
									currentEq.setStateText("开");
								} else if ( state == 0 ) {
									currentEq.setOnOrOff(false);
									currentEq.setStateText("关");
								} else {
									currentEq.setOnOrOff(false);
									currentEq.setStateText("!");
								}
								updateData(currentEq);
							}
						});
						break;
					case 47://新风--低高速
					case 31:
						DeviceControlXinFengActivity XinFeng47Dialog = new DeviceControlXinFengActivity(getActivity(), controlIdText, eqName, eqLabel,
								R.style.area_Dialog);
						XinFeng47Dialog.show();
						XinFeng47Dialog.setMyListener2(new MyApplication.onDismissComplete2() {
							// Same dialog class as ids 4, 40 and 22, but states map to speeds: 1
							// is on with "高", -1 off with "停", anything else off with "低".
							public void onComplete( String name, int state ) {
								if ( state == 1 ) {
									currentEq.setOnOrOff(true);
									currentEq.setStateText("高");
								} else if ( state == -1 ) {
									currentEq.setOnOrOff(false);
									currentEq.setStateText("停");
								} else {
									currentEq.setOnOrOff(false);
									currentEq.setStateText("低");
								}
								updateData(currentEq);
							}
						});
						break;
					case 18:
						Intent doorStationIntent = new Intent();
						doorStationIntent.putExtra("name", m_areaInfo.getEquipmentInfos().get(position).getName());
						doorStationIntent.putExtra("isnext", true);
						doorStationIntent.setClass(getActivity(), ActivitySingleEquipment.class);
						// CLEAR_TOP with SINGLE_TOP reuses an ActivitySingleEquipment already on
						// the back stack and hands it this intent through onNewIntent, instead of
						// stacking a new instance.
						doorStationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

						startActivity(doorStationIntent);

						break;
					case 19:
						// 不做处理
						break;
					case 33://摄像头
						// The camera case adds device id, username and password to the shared
						// bundle before starting the camera screen.
						bundle.putString("deviceid", m_areaInfo.getEquipmentInfos().get(position).getDeviceId());
						bundle.putString("username", m_areaInfo.getEquipmentInfos().get(position).getUsername());
						bundle.putString("password", m_areaInfo.getEquipmentInfos().get(position).getPassword());
						Intent cameraIntent = new Intent(m_context,ControlCameraActivity.class);
						cameraIntent.putExtras(bundle);
						m_context.startActivity(cameraIntent);
						break;
					case -1:
					case -3://遥控
						Intent remoteIntent = new Intent(m_context,DeviceControlTelecontrolActivity.class);
						remoteIntent.putExtras(bundle);
						startActivity(remoteIntent);
						break;
					default:
						Toast.makeText(m_context, "无效设备！", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                // Recording is allowed only while the grid is idle; touch scrolling and flinging
                // both turn it off below.
                if(scrollState == SCROLL_STATE_IDLE){
					MyApplication.isNeedRecord = true;
					// Runs only if onScroll reported a real scroll since the last idle state; the
					// initial layout call does not count.
					if (scrolledSinceIdle && initialScrollSeen) {
						scrolledSinceIdle = false;
						// 停止滑动

						int start = gridView.getFirstVisiblePosition();
						int end = gridView.getLastVisiblePosition();
						// The visible range is inclusive. Example: first 3 and last 8 add up to
						// six names; a name already in SearchMap2 is left as it is.
						for (int i = start; i <= end; i++) {
							String name = m_areaInfo.getEquipmentInfos().get(i)
                                    .getName();
							if (!MyApplication.SearchMap2.containsKey(name)) {
								MyApplication.SearchMap2.put(name, name);
							}
						}
					}
                }
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
							MyApplication.isNeedRecord = false;
                }
				if(scrollState == SCROLL_STATE_FLING){
					MyApplication.isNeedRecord = false;
				}

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){

				// onScroll also fires once when the grid is first laid out, without any user
				// scroll. The first call only sets initialScrollSeen, so only later calls mark a real
				// scroll in scrolledSinceIdle.
				if (!initialScrollSeen) {
					// Only the first call lands here, so scrolledSinceIdle stays false until a
					// later call.
					initialScrollSeen = true;
				} else {
					scrolledSinceIdle = true;
				}

            }
        });

		return m_view;
	}

	/**
	 * 界面更新
	 * 
	 * @param equipmentInfo
	 */
	public void updateData( EquipmentInfo equipmentInfo ) {
		// Safe to call from another thread: the message carries the EquipmentInfo, and the merge
		// and redraw run on mHandler's thread in the order messages were posted.
		mHandler.obtainMessage(MSG_UPDATE_EQUIPMENT, equipmentInfo).sendToTarget();
	}

	public void update() {
		// Posts only a redraw; setUserVisibleHint calls this on every visit after the first.
		mHandler.obtainMessage(MSG_UPDATE).sendToTarget();
	}
}
