/*
 * Builds and runs the home screen of a smart-home phone client. onCreate reads the gateway's
 * device-configuration XML from the app's files directory and turns each spatial and its equipment
 * into AreaInfo and EquipmentInfo lists. It shows them in two ViewPagers, one with a single area
 * per page and one with up to three areas per page. Two background threads poll device state every
 * 2 s: each sends a read request and waits on mLockedObject, and OnReportReceived turns each reply
 * into a mHandler code, so the main thread updates areaInfos, refreshes the pager and calls
 * notifyAll to wake the waiting sender. areaInfos must be built before InitViewPager runs and
 * before the pollers start; IsActivite going false in onDestroy ends the polling loops.
 */
package neat.smart.assistance.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.DCEquipment;
import com.tcxy.assistance.DCEquipmentList;
import com.tcxy.assistance.DCSpatial;
import com.tcxy.assistance.DeviceConfig;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.videogo.openapi.EZOpenSDK;
import com.dalravex.assistance.client.ApplicationStatusService;
import com.dalravex.assistance.client.ZytPushMsgManager;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.manager.ZytCore;
import com.dalravex.assistance.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import neat.smart.assistance.phone.sqlite.DBManager;

/**
 * Receives gateway replies through IMessageSendListener.OnReportReceived, once it is registered
 * with MessageManager under an equipment name or a command id. It receives raw touch gestures
 * through GestureDetector.OnGestureListener, which it uses only for flings.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener,
																		GestureDetector.OnGestureListener, IMessageSendListener {

	private ImageView slidMoreBtn;
	private SlidingMenu slidingMenu;
	private HorizontalScrollView horizontalScrollView;
	private Context m_context;

	/**
	 * True shows mViewPager with one area per page and its dots in linearSpot. False shows
	 * mViewPager2 with up to three areas per page and linearSpot2. The btn_laying click flips it.
	 */
	private boolean showSingleArea = true;
	private TextView text_mode; // 右上角的场景按钮
	private ImageView changeShowStyle, openshortcutBtn; // 右下角的切换的弹出按钮

	private ViewGroup spotGrop,spotGrop2; // GroupView底部的小圆点
	private LinearLayout linearSpot, linearSpot2;
	private ImageView[] imageViewSpots; // 小圆点的个数，即底部导航的个数
	private ImageView[] imageViewSpots2;// 小圆点的个数，即底部导航的个数
	private ViewPager mViewPager,mViewPager2;// 定义继承fragement ViewPage
	private ArrayList<Fragment> fragmentList;
	/**
	 * Static so that the static SetSecurityText can reach it, which means it always points at the
	 * button of the most recently created instance. handleMessage writes the arming status into
	 * it.
	 */
	private static TextView openSecurityBtn;
	private View popupAnchor;

	private ProgressDialog progressDialog;
	/**
	 * Created in onCreate and closed in onDestroy; onCreate also uses it to delete stored
	 * equipment rows that no longer match the configuration.
	 */
	public static DBManager dbmanager;// 数据库管理类

	/**
	 * Each constant is a distinct msg.what code that handleMessage dispatches on;
	 * CHANGE_SECURITY_TEXT is accepted there but does nothing.
	 */
	private static final int MSG_SEND_MESSAGE_START = 0x1000;
	private static final int MSG_SEND_MESSAGE_SUCCESS = 0x1001;
	private static final int MSG_SEND_MESSAGE_FAILED = 0x1002;
    private static final int UPDATE_SHORT_CUT=0x1004;
    private static final int SCENE_CHANGEED=0x2711;
    
    private static final int MSG_SEARCH_SUCCESS=0x1006;
    private static final int MSG_SEARCH_FAILED=0x1005;
    private static final int MSG_SEND_MESSAGE_END=0x1007;
    private static final int MSG_SEARCH_SUCCESS_ON=0x1008;
    private static final int MSG_SEARCH_SUCCESS_OFF=0x1009;
    private static final int MSG_SEND_SEARCH_FAILED=0x1010;
    private static final int MSG_SEARCH_SUCCESS_STOP=0x1011;
    private static final int MSG_SEARCH_SUCCESS_UP=0x1020;
    private static final int MSG_SEARCH_SUCCESS_DOWN=0x1021;
    private static final int CHANGE_SECURITY_TEXT=0x1003;
    
    private GridView upGridView, downGridView;// 下拉页的主题

	private PopupWindow popupWindow, podownWindow; // 上 下拉页的window
	private View popUpView, popDownView;

    // 下拉菜单开始
    ShortcutGridAdapter shortcutAdapter;
    private SceneGridAdapter downAdapter;
    /**
     * Index of the scene most recently tapped in the popdown grid, or -1 before any tap.
     */
    private int SelectPosition=-1;
    
	// 下拉菜单结束
    List<DCEquipment> shortcutEquipments; // 列表数据，换窗口时要放入这里
    //----- 手势识别开始------
    private GestureDetector detector; 
	// 手势识别结束
    private List<SceneInfo> sceneInfos;
    
    /**
     * Shared monitor between the threads that send a request and wait for its reply, and the code
     * that wakes them (handler cases, OnReportReceived, onDestroy). notifyAll wakes every waiter
     * at once, so a reply for one request also ends the wait of any other request pending at that
     * moment.
     */
    private Object mLockedObject = new Object();
    private List<AreaInfo> areaInfos;
    
    /**
     * The uuid of each request whose wait ran out its full timeout. OnReportReceived drops a late
     * reply to one of them, while replies to the other requests still get through.
     */
    private final Set<String> timedOutRequests = Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * Parsed once in onCreate; InitSlidDownPopupWindow later reads its scene list from it.
     */
    private DeviceConfig deviceConfig;
    
    private MyApplication application;
    
    private String equpimentName="";
    private String gatewayType;
    
    /**
     * Loop condition for both polling threads: set true in onCreate before they start and false in
     * onDestroy, after which each loop exits at its next check.
     */
    private Boolean IsActivite=false;
    private List<ProtocolMessage> protocolMessageList=new ArrayList<ProtocolMessage>();
    private Boolean isFree=true;	
  
    /**
     * Unregisters the IAS and scene-active listeners. The per-equipment registrations made in
     * onCreate are removed only by removeNames. The final notifyAll releases any poller blocked in
     * wait at once instead of after its timeout.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	IsActivite=false;
    	dbmanager.closeDB(); //数据库关闭
    	MessageManager.remove(HA_CMDID_E.HA_CMDID_IAS.toString(),this);
		MessageManager.remove(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE.toString(),this);
		
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        synchronized (mLockedObject) {
			mLockedObject.notifyAll();
		}
         
    }
    
    /**
     * Returns the file's lines joined with no separator, so a file holding "<a>" and "</a>" on two
     * lines yields "<a></a>". A missing file yields "", and other read errors propagate as
     * IOException.
     */
    public String readFileText(String fileName) throws IOException {
 		String res = "";
 		try {
 			InputStream instream = new FileInputStream(fileName);
 			if (instream != null) {
 				InputStreamReader inputreader = new InputStreamReader(instream);
 				BufferedReader buffreader = new BufferedReader(inputreader);
 				String line = "";
 				// 分行读取
 				while ((line = buffreader.readLine()) != null) {
 					res += line;
 				}
 				instream.close();
 			}
 		} catch (FileNotFoundException e) {
 		}
 		return res;
 	}
    
    /**
     * Runs in this order: window and content setup, configuration parsing into areaInfos, listener
     * registration, pager construction, the first polling thread, the arming-status query, the
     * service start, stale database cleanup and finally the second poller. The pagers and both
     * pollers read areaInfos, so its construction has to come first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// 请求一个窗口的特征

    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must stay before setContentView. Window features cannot be
        // requested once content is set. The saved fragments are not restored: the area pages have
        // no area without their constructor's, and they are all built again below.
        super.onCreate(null);
        // Set before either polling thread is started, because both loops exit as soon as they see
        // it false.
        IsActivite=true;

        setContentView(R.layout.main_fragment_layout);
        m_context = this;
        ZytPushMsgManager.getInstance().setContext(m_context);
        
        
		// The database is opened right after this and stays open until onDestroy closes it.
		MyApplication.getInstance().addActivity(this);// 把当前的Activity加入到MyApplication

		//---------DB Start-----------------
		dbmanager = new DBManager(this);
	
		// configure the SlidingMenu
		initSlidingMenu(savedInstanceState);
		// Held so that the spatial name-to-label map built below can be stored on the application
		// object.
		application=(MyApplication)m_context.getApplicationContext();
		// --更多按钮--开始
		ImageView img_ezviz=(ImageView)findViewById(R.id.btn_thirdplatform);
		img_ezviz.setOnClickListener(this);
		slidMoreBtn = (ImageView) findViewById(R.id.btn_slid_more);
		slidMoreBtn.setOnClickListener(this);
		// --更多按钮--结束
		// --布防按钮--开始		
		openSecurityBtn = (TextView) findViewById(R.id.btn_open_security);
		openSecurityBtn.setOnClickListener(this);
		// --布防按钮--结束
		// --短按钮--开始
		openshortcutBtn = (ImageView) findViewById(R.id.btn_pullupbutton);
		openshortcutBtn.setOnClickListener(this);
		// -- 短按钮--结束
		// --情景按钮--开始
		text_mode = (TextView) findViewById(R.id.text_mode);
		text_mode.setOnClickListener(this);
		// --情景按钮--结束

		// --排列组合--开始--底部按钮
		changeShowStyle = (ImageView) findViewById(R.id.btn_laying);
		linearSpot= (LinearLayout)findViewById(R.id.nav_group);
		linearSpot2= (LinearLayout)findViewById(R.id.nav_group2);
		changeShowStyle.setOnClickListener(this);

		detector = new GestureDetector(this, this);

		// 弹出窗口定位用的VIEW
		popupAnchor = findViewById(R.id.main);

		// The configuration file is "<files dir>/<gateway id>.xml"; for a gateway id G1 that is
		// files/G1.xml.
		String gatewayId = ServiceUtil.getService().getZytCore().getAppInfo().getGwid();
		String filePath = ServiceUtil.getService().getFilesDir().getAbsolutePath() + "/" + gatewayId + ".xml";
		String xml = "";
		try {
			// When the read fails, xml stays "" and is still passed to DeviceConfig.fromXml.
			xml = readFileText(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 解析设备配置
		deviceConfig = DeviceConfig.fromXml(xml);
		// The security password and gateway type are copied from the system node into
		// MyApplication, where other screens read them.
		String securityPwd = deviceConfig.getSystemNodeValue("security");
		MyApplication.getInstance().setPassword(securityPwd);
		
		gatewayType = deviceConfig.getSystemNodeValue("gatewaytype");
		MyApplication.getInstance().setGateway(gatewayType);
		DCSpatial tmpSpatial = deviceConfig.getFirstSpatial();
		// 区域循环
		areaInfos = new ArrayList<AreaInfo>();
		// Counts every spatial, including ones later dropped for having no equipment, so the
		// colour slot derived from it follows the spatial's position in the configuration.
		int areaId = 0;
		HashMap<String, String> spatialMap = new HashMap<String, String>();
		// Walks the spatials as a linked sequence: getFirstSpatial, then next() until a spatial
		// reports empty().
		while (!tmpSpatial.empty()) {	
			// Every spatial goes into this map, including those left out of areaInfos below.
			spatialMap.put(tmpSpatial.getName(), tmpSpatial.getLabel());
			AreaInfo areaInfo = new AreaInfo();
			List<EquipmentInfo> equipmentInfos = new ArrayList<EquipmentInfo>(); // 列表数据，换窗口时要放入这里
			// 遍历设备
			DCEquipmentList equipments = deviceConfig.getEquipmentsBySpatial(tmpSpatial.getName());
			for (int j = 0; j < equipments.size(); j++) {
				DCEquipment equipment = equipments.get(j);
				EquipmentInfo equipmentInfo = new EquipmentInfo();
				// An empty equipment name becomes id 0. Any other name must be a decimal integer,
				// since Integer.parseInt throws NumberFormatException otherwise and onCreate stops
				// there.
				equipmentInfo.setId((equipment.getName().equals("")) ? 0
						: Integer.parseInt(equipment.getName()));
				equipmentInfo.setAreaId(tmpSpatial.getName());
				equipmentInfo.setName(equipment.getName());
				equipmentInfo.setEquipmentName(equipment.getLabel());
				// controlId is the type code read from the control equipment name, with the same
				// empty-means-0 rule. The branches below replace it with a negative code for some
				// sub-types.
				equipmentInfo.setControlId((equipment.getControlequipmentname()
						.equals("")) ? 0 : Integer.parseInt(equipment
						.getControlequipmentname()));
				equipmentInfo.setDeviceId(equipment.getParamValue("deviceid"));
				equipmentInfo.setUsername(equipment.getParamValue("username"));
				equipmentInfo.setPassword(equipment.getParamValue("password"));
				equipmentInfo.setAllowremote(equipment.getAllowedremote());
				equipmentInfo.setLine(equipment.getParamValue("line"));
				// For type 34 the address and line come from causeaddr1 and causeaddr2, replacing
				// the line value set just above.
				if("34".equals(equipment.getControlequipmentname())){ //无线设备
					equipmentInfo.setAddress(equipment.getParamValue("causeaddr1"));
					equipmentInfo.setLine(equipment.getParamValue("causeaddr2"));
				}
				if("29".equals(equipment.getControlequipmentname())){ //ZIGBEE设备
				    equipmentInfo.setAddress(equipment.getParamValue("address"));
				}
				// Type 43 is the only type whose sub_type is stored, and its sub_type picks
				// controlId -100 to -104. An unrecognised sub_type keeps controlId 43.
				if ("43".equals(equipment.getControlequipmentname())) { // track
					equipmentInfo.setSubType(equipment.getParamValue("sub_type"));
					switch (equipment.getParamValue("sub_type")) {
					case "XF0A0":// 保安
						equipmentInfo.setControlId(-100);
						break;
					case "XF0A1":// 防盗
						equipmentInfo.setControlId(-101);
						break;
					case "XF0A2":// 有线
						equipmentInfo.setControlId(-102);
						equipmentInfo.setLine(equipment.getParamValue("line"));
						equipmentInfo.setAddress(equipment.getParamValue("address"));
						break;
					case "XF0A3":// 无线
						equipmentInfo.setControlId(-103);
						equipmentInfo.setLine(equipment.getParamValue("causeaddr2"));
						equipmentInfo.setAddress(equipment.getParamValue("causeaddr1"));
						break;
					case "XF0A4":// PLC
						equipmentInfo.setControlId(-104);
						break;
					}
				}
				// Type 14 picks controlId -2, -1 or -3 from sub_type but never stores the
				// sub_type, so its read requests carry no sub-type child.
				if ("14".equals(equipment.getControlequipmentname())) { // 中央空调
					switch (equipment.getParamValue("sub_type")) {
					case "X72C0":// 天融信
						equipmentInfo.setControlId(-2);
						break;
					case "X72C1":// 益恒
						equipmentInfo.setControlId(-1);
						break;
					case "X72C2":// 中央空调
						equipmentInfo.setControlId(-3);
						break;
					}		
				}
				equipmentInfo.setEquipment(equipment.copy());
				equipmentInfo.setOnOrOff(false);
				equipmentInfo.setIsTiming(false);
				// 26、18类设备不加入列表
				if(equipmentInfo.getControlId()!=26 && equipmentInfo.getControlId()!=18){
					equipmentInfos.add(equipmentInfo);
				}
			}
			areaInfo.setSpatialName(tmpSpatial.getName());
			areaInfo.setSpatialLable(tmpSpatial.getLabel());
			areaInfo.setEquipmentInfos(equipmentInfos);
			// Cycles 1 to 6 by spatial position: spatials at indexes 0 to 7 get 1, 2, 3, 4, 5, 6,
			// 1, 2.
			areaInfo.setAreaId((areaId % 6) + 1);
			areaInfo.setEquipmentUsedInfo("共"
					+ equipmentInfos.size() + "个设备");
			areaInfo.setAreaTemperature("");
			// Areas with no remaining equipment are left out, so page count and position in
			// areaInfos can differ from the spatial order.
			if (areaInfo.getEquipmentInfos().size() > 0) {
				areaInfos.add(areaInfo);
			}
			tmpSpatial = tmpSpatial.next();
			areaId++;
		}
		application.setSpatialMap(spatialMap);	
		// Devices whose controlId is outside the excluded set are registered under their equipment
		// name, which lets OnReportReceived see their state replies. Devices in the set are never
		// registered; they get the placeholder "一" and stay off.
		for(int i=0;i<areaInfos.size();i++){
			for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
				if(31!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				   20!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				   3!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  -2!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  22!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  18!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  19!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
				  33!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  24!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
				 -100!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  -1!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  17!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  25!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
				  23!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				  21!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
				  32!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
				 -3!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId()){
				   // This set is smaller than the one the pollers skip. Types such as 29, 34 or
				   // -101 are therefore registered here but never queried by either polling loop
				   // below.
				   MessageManager.register(areaInfos.get(i).getEquipmentInfos().get(j).getName(),this);
			   }else{
				   areaInfos.get(i).getEquipmentInfos().get(j).setOnOrOff(false);
				   areaInfos.get(i).getEquipmentInfos().get(j).setStateText("一");
			   }		
			}
		}
		 
		// Must run after areaInfos is complete, because each single-area page and each three-area
		// page is built from it.
		InitViewPager();
		// With no areas this is 0, and the first polling loop below exits without ever polling.
		MyApplication.SearchPages=mViewPager.getAdapter().getCount();
		
		//添加轮训机制
		 new Thread(new Runnable()
	    	  {

				@Override
				public void run() {
					// First poller: every 2 s it scans all devices not yet checked and outside the
					// excluded types. A device is queried only while its name is a key in
					// MyApplication.SearchMap.
					final ZytCore zytCore = ServiceUtil.getService().getZytCore();
					while(IsActivite && MyApplication.SearchPages>0){
					 try {
						Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
					    }
	
					for(int i=0;i<areaInfos.size();i++){
						for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){		
							// The checked flag makes this loop query each device at most once, and
							// checkOther's loop sets the same flag.
							if(!areaInfos.get(i).getEquipmentInfos().get(j).getChecked()){
								 if(31!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									20!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									3!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									-2!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									22!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									18!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									19!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
									33!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									24!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								   -100!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									-1!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									17!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									25!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
									23!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
									21!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
									32!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								   -3!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								   29!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								   30!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								   34!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								   35!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								 -101!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								 -102!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								 -103!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								 -104!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							       53!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							       52!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
							       54!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							       55!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
							       56!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId()){
									if(MyApplication.SearchMap.containsKey(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
										// Both maps lose the name, so checkOther will not query
										// the same device a second time.
										MyApplication.SearchMap.remove(areaInfos.get(i).getEquipmentInfos().get(j).getName());
										MyApplication.SearchMap2.remove(areaInfos.get(i).getEquipmentInfos().get(j).getName());
										areaInfos.get(i).getEquipmentInfos().get(j).setChecked(true);
										// Builds an HA_CMDID_DEV_READ request addressed by
										// equipment name; sub-type, line and address are added
										// only when they are non-empty.
										ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
							            ControlXML attributeMap = pm.getAttrEditable();
										attributeMap.setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
										attributeMap.setEqName(areaInfos.get(i).getEquipmentInfos().get(j).getName());
										if(!areaInfos.get(i).getEquipmentInfos().get(j).getSubType().equals("")){
											// The sub-type attribute key is "X" followed by
											// zyt.id2str(0xFF01), and the same key is built in
											// checkOther.
											String subTypeKey = "X"+zyt.id2str(0xFF01); 
										    attributeMap.set_txt_child(subTypeKey, areaInfos.get(i).getEquipmentInfos().get(j).getSubType());
										}	
										if(!areaInfos.get(i).getEquipmentInfos().get(j).getLine().equals(""))	
											attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_LINE,areaInfos.get(i).getEquipmentInfos().get(j).getLine());		
										if(!areaInfos.get(i).getEquipmentInfos().get(j).getAddress().equals(""))
										   attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_ADDR,areaInfos.get(i).getEquipmentInfos().get(j).getAddress());
			
										// sent is fixed at true here, so only the else branch
										// runs; the outcome is judged solely by the timeout below.
										Boolean sent = true;
										if(!sent.booleanValue()){
												mHandler.obtainMessage(MSG_SEND_SEARCH_FAILED,areaInfos.get(i).getEquipmentInfos().get(j).getName()).sendToTarget();
										}else{
											long start = System.currentTimeMillis();
											synchronized (mLockedObject) {
												//发送，结果不作判断
												// Sent while holding the lock, so a quick reply cannot notify before the wait
												// has begun.
												zytCore.getMessageManager().sendMessage(pm);
												try {
													// wait gives up the monitor, so other threads can
													// send their own requests while this one waits.
													mLockedObject.wait(5000);//5S 提示
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}				
											long now = System.currentTimeMillis();
											// Elapsed wall time decides the timeout: a wake after
											// 1200 ms is taken as answered, while reaching the
											// full 5000 ms counts as failure. A wake caused by
											// another device's reply also passes as answered.
											if (now - start >= 5000) {//超时
												// The uuid is recorded so that OnReportReceived
												// drops a reply that arrives after the failure has
												// been shown. Entries are never removed.
												timedOutRequests.add(pm.getUuid());
												mHandler.obtainMessage(MSG_SEND_SEARCH_FAILED,areaInfos.get(i).getEquipmentInfos().get(j).getName()).sendToTarget();
											}	
										}
									}					
							   }
							}			
						}
					 }				
				   }
					
				}
	    	  }).start();
		// 注册IAS设备状态查询
		MessageManager.register(HA_CMDID_E.HA_CMDID_IAS.toString(), this);
		// Asks the gateway for the arming status; the answer comes back through OnReportReceived
		// and sets the security button text.
		action(HA_CMDID_E.HA_CMDID_IAS_READ, HA_ATTRID_E.HA_ATTRID_INVALID, ""); // 布防状态查询
		// Tells the core that the UI is ready to receive pushed messages.
		ServiceUtil.getService().getZytCore().getAppInfo().setIsUIReady(true);

		// The service receives this activity through a static field before it starts.
		// appActiveRunnable, posted in onStart, reports the app as active once the service exists.
		ApplicationStatusService.appManagerContext=this;
		Intent intent=new Intent(MainActivity.this,ApplicationStatusService.class);
		startService(intent);
		
		//删除废弃的设备信息
		String gateway = ServiceUtil.getService().getZytCore().getAppInfo().getGwid();
		// Deletes each stored equipment row whose UUID differs from the configured one. A name
		// missing from the configuration compares against "", so it is deleted unless its stored
		// UUID is also empty.
		List<DCEquipment> eqs = dbmanager.queryEquipments(gateway);
		for (int i = 0; i < eqs.size(); i++) {
			DCEquipment eq = eqs.get(i);
			DCEquipment tmp = deviceConfig.getEquipmentByName(eq.getName());
			String s = tmp.empty() ? "" : tmp.getUUID();
			if (!eq.getUUID().equals(s)) {
				dbmanager.DeleteAssignEq(eq.getName(), gateway);
			}
		}
		
		//其他设备状态查询
		checkOther();
    }
    
    /**
     * Second poller, driven by MyApplication.SearchMap2 instead of SearchMap. It ignores the
     * checked flag and keeps running while IsActivite is true whatever the page count, so a device
     * is queried again each time its name reappears in SearchMap2.
     */
    public void checkOther(){
    	final ZytCore zytCore = ServiceUtil.getService().getZytCore();
    	new Thread(new Runnable()
   	  {

			@Override
			public void run() {
				while(IsActivite){
				 try {
					Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
				    }
				for(int i=0;i<areaInfos.size();i++){
					for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){

						if(MyApplication.SearchMap2.containsKey(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
							// The name is removed before the type test, so an excluded device's
							// entry is consumed without any request being sent.
							MyApplication.SearchMap2.remove(areaInfos.get(i).getEquipmentInfos().get(j).getName());
							 if(31!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								20!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								3!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								-2!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								22!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								18!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								19!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								33!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								24!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
							   -100!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								-1!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								17!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								25!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								23!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
								21!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
								32!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							   -3!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							   29!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
							   30!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							   34!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
							   35!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							 -101!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
							 -102!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
							 -103!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
							 -104!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
						       53!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
						       52!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
						       54!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() &&
						       55!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId() && 
						       56!= areaInfos.get(i).getEquipmentInfos().get(j).getControlId()){
									// Marks the device checked and resets its text to "一" until
									// the reply handler writes the new state.
									areaInfos.get(i).getEquipmentInfos().get(j).setChecked(true);
									areaInfos.get(i).getEquipmentInfos().get(j).setStateText("一");
								
									ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
									ControlXML attributeMap = pm.getAttrEditable();
									attributeMap.setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
									attributeMap.setEqName(areaInfos.get(i).getEquipmentInfos().get(j).getName());						
									if(!areaInfos.get(i).getEquipmentInfos().get(j).getSubType().equals("")){
										String subTypeKey = "X"+zyt.id2str(0xFF01); 
									    attributeMap.set_txt_child(subTypeKey, areaInfos.get(i).getEquipmentInfos().get(j).getSubType());
									}
									
									if(!areaInfos.get(i).getEquipmentInfos().get(j).getLine().equals(""))		
										attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_LINE,areaInfos.get(i).getEquipmentInfos().get(j).getLine());	
									if(!areaInfos.get(i).getEquipmentInfos().get(j).getAddress().equals(""))
									   attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_ADDR,areaInfos.get(i).getEquipmentInfos().get(j).getAddress());
									Boolean sent = true;
									if(!sent.booleanValue()){
											mHandler.obtainMessage(MSG_SEND_SEARCH_FAILED,areaInfos.get(i).getEquipmentInfos().get(j).getName()).sendToTarget();
									}else{
										long start = System.currentTimeMillis();
										synchronized (mLockedObject) {
											//发送，结果不作判断
											// Sent while holding the lock, so a quick reply cannot notify before the wait
											// has begun.
											zytCore.getMessageManager().sendMessage(pm);
											try {
												mLockedObject.wait(5000);//5S 提示
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}				
										long now = System.currentTimeMillis();
										if (now - start >= 5000) {//超时
											timedOutRequests.add(pm.getUuid());
											mHandler.obtainMessage(MSG_SEND_SEARCH_FAILED,areaInfos.get(i).getEquipmentInfos().get(j).getName()).sendToTarget();
										}	
									}
							   }
							
						}
					}
				  }
			    }
				
			}
   	  }).start();
    }
    
    /**
     * Redraws the single-area pages so that state changes handled while the screen was hidden
     * become visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mViewPager != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }
    
    /**
     * Sends one request carrying cmdid and a single attribute on a new thread after a 2 s pause. A
     * send that returns false and a wait that reaches WorkConfig.EquipmentTaskTime both post
     * MSG_SEARCH_FAILED.
     */
    private void action(HA_CMDID_E cmdid, HA_ATTRID_E attr, String value) {

		final ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
		ControlXML attributeMap = pm.getAttrEditable();
		attributeMap.setCmdId(cmdid);
		final ZytCore zytCore = ServiceUtil.getService().getZytCore();

		attributeMap.setValue(attr, value);

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 发送
				// The lock is held from the send into the wait, so a quick reply cannot notify
				// before the wait has begun.
				synchronized (mLockedObject) {
					// Unlike the pollers, this send result is checked.
					Boolean sent = zytCore.getMessageManager().sendMessage(pm);
					if (!sent.booleanValue()) {
						mHandler.obtainMessage(MSG_SEARCH_FAILED, "查询失败")
								.sendToTarget();
					} else {
						long start = System.currentTimeMillis();
						// Re-entering the monitor this thread already holds is allowed, and wait
						// releases every hold on it while blocked, so replies can still take the
						// lock and notify.
						synchronized (mLockedObject) {
							try {
								mLockedObject.wait(WorkConfig.EquipmentTaskTime);// 等待响应
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						long now = System.currentTimeMillis();
						long waitTime = now - start;
						if (waitTime >= WorkConfig.EquipmentTaskTime) {// 超时
							timedOutRequests.add(pm.getUuid());
							mHandler.obtainMessage(MSG_SEARCH_FAILED, "查询失败")
									.sendToTarget();
						}
					}
				}
			}

		}).start();
	}
    
    @Override  
    protected void onStart() {  
        super.onStart();  
        // The service started in onCreate may not exist yet, so appActiveRunnable checks for null and
        // otherwise does nothing.
        mHandler.postDelayed(appActiveRunnable,100);  
    }  
    
    /**
     * Posted 100 ms after each onStart.
     */
    Runnable appActiveRunnable=new Runnable() {  
        @Override  
        public void run() {  
             if(ApplicationStatusService.getService()!=null){  
                // 设置程序状态  
            	 ApplicationStatusService.getService().appActive();  
             }  
        }  
    };
    
    /**
     * Back moves the task to the background instead of finishing, so the activity and its polling
     * threads keep running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键  
        	
            moveTaskToBack(false);  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    } 
    
    private void InitViewPager() {
		mViewPager = (ViewPager) this.findViewById(R.id.home_viewPager);
		// Keeps up to 50 pages on each side alive, so area fragments are rarely destroyed while
		// being swiped through.
		mViewPager.setOffscreenPageLimit(50);// 预加载页面页数
		fragmentList = new ArrayList<Fragment>();

		// One HomeViewpagetFragment per area, in areaInfos order, so page index equals area index.
		for(int i=0;i<areaInfos.size();i++){
			HomeViewpagetFragment fragment = new HomeViewpagetFragment(m_context,areaInfos.get(i));
			fragmentList.add(fragment);
		}
		HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);

		// One dot is created per page; chgUpdateNav relies on this count when it indexes the dots.
		initNavSpot(mViewPager.getAdapter().getCount());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				chgUpdateNav(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Second pager, which groups areas three to a page.
		mViewPager2 = (ViewPager) this.findViewById(R.id.home_viewPager2);
		ArrayList<Fragment> fragmentList2 = new ArrayList<Fragment>();
		int pageIndex=0;
		int areasOnPage=0;
		int areasAdded=0;
		HashMap<Integer,List<AreaInfo>> areasByPage=new HashMap<Integer,List<AreaInfo>>();
	
		if(areaInfos.size()/3+areaInfos.size()%3==0){
		 
		}
		
		pageIndex=0;
		// 每页最多3个区域
		List<AreaInfo> pageAreas = new ArrayList<AreaInfo>();
		// Seven areas give pages {0: a0 to a2, 1: a3 to a5, 2: a6}. Six areas give two full pages,
		// the second closed by the last-area branch, so no empty page is made. With no areas there
		// are no pages at all.
		for(int i=0;i<areaInfos.size();i++){
			areasOnPage++;
			areasAdded++;
			pageAreas.add(areaInfos.get(i));
			// The last area always closes the current page, full or partial. Keys therefore run
			// 0..pageIndex-1, which the get(i) loop below relies on.
			if(areasAdded==areaInfos.size()){
				areasByPage.put(pageIndex, pageAreas);
				pageIndex++;
			}else if(areasAdded<areaInfos.size() && areasOnPage==3){
				areasByPage.put(pageIndex, pageAreas);
				pageIndex++;
				pageAreas=new ArrayList<AreaInfo>();
				areasOnPage=0;
			}
		}
		
		for(int i=0;i<areasByPage.size();i++){
			HomeViewpagetFragment2 fragment = new HomeViewpagetFragment2(m_context,areasByPage.get(i));
			fragmentList2.add(fragment);
		}
		
		HomeFragmentPagerAdapter2 adapter2 = new HomeFragmentPagerAdapter2(
				getSupportFragmentManager(), fragmentList2);
		mViewPager2.setAdapter(adapter2);
		mViewPager2.setCurrentItem(0);

		initNavSpot2(mViewPager2.getAdapter().getCount());
		mViewPager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				chgUpdateNav2(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Applies the starting layout that btn_laying later toggles.
		if (showSingleArea) { // 單個
			mViewPager.setVisibility(View.VISIBLE);
			mViewPager2.setVisibility(View.GONE);
			linearSpot.setVisibility(View.VISIBLE);
			linearSpot2.setVisibility(View.GONE);
			changeShowStyle.setImageResource(R.drawable.home_gridbutton_white);
		} else {
			mViewPager.setVisibility(View.GONE);
			mViewPager2.setVisibility(View.VISIBLE);
			linearSpot.setVisibility(View.GONE);
			linearSpot2.setVisibility(View.VISIBLE);
			changeShowStyle.setImageResource(R.drawable.home_gridbutton_more);
		}
	}
    
    
	/**
	 * Writes to the static button, which is the button of the most recently created instance.
	 */
	public static void SetSecurityText(String CurrentText){
		openSecurityBtn.setText(CurrentText);
	}
	
    /**
     * Holds one scene for the popdown grid; the name is sent as the UUID attribute when the scene
     * is activated.
     */
    public class SceneInfo{
    	private String Lable,Name,Icon;
    	
    	public String getLable() {
			return Lable;
		}
		public void setLable(String lable) {
			this.Lable = lable;
		}
		public String getName() {
			return Name;
		}
		public void setName(String Name) {
			this.Name = Name;
		}
		public String getIcon() {
			return Icon;
		}
		public void setIcon(String Icon) {
			this.Icon = Icon;
		}
    }
    
    /**
     * Builds the scene popup: it lists every configured scene except the one labelled "报警联动" and
     * registers for scene-activation replies. openPopdownWindow needs podownWindow, which is
     * created only here, so this must run first.
     */
    private void InitSlidDownPopupWindow() {
    	sceneInfos=new ArrayList<SceneInfo>();
    	for(int i=0;i<deviceConfig.getScenes().size();i++){
    		SceneInfo sceneInfo=new SceneInfo();
    		sceneInfo.setIcon(deviceConfig.getScenes().get(i).getIcon());
    		sceneInfo.setLable(deviceConfig.getScenes().get(i).getLabel());
    		sceneInfo.setName(deviceConfig.getScenes().get(i).getName());
    		if(!"报警联动".equals(sceneInfo.getLable())){
    		  sceneInfos.add(sceneInfo);
    		}
    	}
    	
		//接收情景激活结果
		MessageManager.register(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE.toString(),this);
		
		popDownView = getLayoutInflater().inflate(R.layout.popdownwindow_layout, null);

		horizontalScrollView = (HorizontalScrollView)popDownView.findViewById(R.id.scrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		// The grid below is as wide as all its columns, so the scenes sit in a single row that
		// scrolls horizontally.
		podownWindow = new PopupWindow(popDownView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		podownWindow.setFocusable(true);
		// Gives the popup a background so that touches outside it dismiss it, together with
		// setOutsideTouchable.
		podownWindow.setBackgroundDrawable(new BitmapDrawable());
		podownWindow.setOutsideTouchable(true);
		// openPopdownWindow dims the activity to alpha 0.4, and this listener restores alpha 1
		// however the popup is dismissed.
		podownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = MainActivity.this.getWindow().getAttributes();
				params.alpha = 1f;
				MainActivity.this.getWindow().setAttributes(params);
			}
		});
	
		downGridView = (GridView) popDownView.findViewById(R.id.gv); // 下拉GRIDVIEW
		downAdapter = new SceneGridAdapter(m_context, sceneInfos);
		downGridView.setAdapter(downAdapter);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int columnsPerScreen=3;
        // Three columns fit on one screen: at 1080 px wide each column is 360 px, and five scenes
        // make a 1800 px grid.
        int columnWidth=dm.widthPixels / columnsPerScreen;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(downAdapter.getCount() * columnWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        downGridView.setLayoutParams(params);
        downGridView.setColumnWidth(columnWidth);
        downGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per scene keeps every scene on a single row.
        downGridView.setNumColumns(downAdapter.getCount());
        downGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //下拉事件
        downGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// Highlights the tapped scene, then activates it on a new thread. "激活命令已发送" is posted
        	// as soon as the send succeeds, and the final result comes later from OnReportReceived
        	// or from the timeout.
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				SelectPosition = position;
				downAdapter.setSeclection(position);
				downAdapter.notifyDataSetChanged();
				final ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
				ControlXML attributeMap = pm.getAttrEditable();
				attributeMap.setCmdId(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE);
				final ZytCore zytCore = ServiceUtil.getService().getZytCore();	
				// The scene is identified by its name, sent as the UUID attribute.
				attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_UUID, sceneInfos.get(position).getName());
				new Thread(new Runnable() {
					@Override
					public void run() {
						    //发送
							// The lock is held from the send into the wait, so a quick reply cannot notify
							// before the wait has begun.
							synchronized (mLockedObject) {
								Boolean sent = zytCore.getMessageManager().sendMessage(pm);
								if(!sent.booleanValue()){
										mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,"激活命令发送失败").sendToTarget();
								}else{
									mHandler.obtainMessage(MSG_SEND_MESSAGE_SUCCESS,"激活命令已发送").sendToTarget();
									long start = System.currentTimeMillis();
									synchronized (mLockedObject) {
										try {
											mLockedObject.wait(WorkConfig.EquipmentTaskTime);// 等待响应
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}				
									long now = System.currentTimeMillis();
									long waitTime = now - start;
									if (waitTime >= WorkConfig.EquipmentTaskTime) {//超时
										timedOutRequests.add(pm.getUuid());
										mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED,"服务器响应超时").sendToTarget();
									}
								}
							}
							}	
				}).start();
			}
		});
	}
    
    /**
     * Unregisters every equipment name that onCreate may have registered. Calling it for names
     * that were never registered depends on what MessageManager.remove does with them.
     */
    public void removeNames(){
    	for(int i=0;i<areaInfos.size();i++){
			for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
				MessageManager.remove(areaInfos.get(i).getEquipmentInfos().get(j).getName(),this);
			}
		}
    }

	private void InitSlidUpPopupWindow() {
	}
	
	/**
	 * 打开下拉窗口
	 */
	private void openPopdownWindow() {
		// Needs podownWindow, which only InitSlidDownPopupWindow creates.
		podownWindow.setAnimationStyle(R.style.popWindow_animation_down);
		podownWindow.showAtLocation(popupAnchor, Gravity.TOP, 0, 0);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.4f;
		getWindow().setAttributes(params);
		
	}

	/**
	 * 打开上拉的窗口
	 */
	private void openPopupWindow() {
		
	}

	/**
	 * 关闭上下拉窗口
	 * @param p
	 */
	private void closePopupWindow(PopupWindow p) {

		// Restores full alpha only when the popup was actually showing, the counterpart of the
		// dimming in openPopdownWindow.
		if (p != null && p.isShowing()) {
			p.dismiss();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().setAttributes(params);			
		}
	}

	/**
	 * 初始化 viewpage导航按钮
	 */
	private void initNavSpot(int spotCount) {
		// Appends spotCount 30 px dots to nav_group, with the first one focused; the existing
		// children are not cleared first.
		spotGrop = (ViewGroup) this.findViewById(R.id.nav_group);
		imageViewSpots = new ImageView[spotCount];

		for (int i = 0; i < spotCount; i++) {
			ImageView imageSpot = new ImageView(this);
			imageSpot.setLayoutParams(new ViewGroup.LayoutParams(30,30));
			imageSpot.setPadding(15, 0, 15, 0);
			imageSpot.setScaleType(ImageView.ScaleType.CENTER);
			imageViewSpots[i] = imageSpot;
			if (i == 0)
				imageViewSpots[i]
						.setImageResource(R.drawable.page_indicator_focused);
			else
				imageViewSpots[i].setImageResource(R.drawable.page_indicator);
			spotGrop.addView(imageViewSpots[i]);
		}
	}
	
	private void initNavSpot2(int spotCount) {
		// Same scheme as initNavSpot, with smaller 20 px dots in nav_group2.
		spotGrop2 = (ViewGroup) this.findViewById(R.id.nav_group2);
		imageViewSpots2 = new ImageView[spotCount];

		for (int i = 0; i < spotCount; i++) {
			ImageView imageSpot = new ImageView(this);
			imageSpot.setLayoutParams(new ViewGroup.LayoutParams(20,20));
			imageSpot.setPadding(10, 0, 10, 0);
			imageSpot.setScaleType(ImageView.ScaleType.CENTER);
			imageViewSpots2[i] = imageSpot;
			if (i == 0)
				imageViewSpots2[i].setImageResource(R.drawable.page_indicator_focused);
			else
				imageViewSpots2[i].setImageResource(R.drawable.page_indicator);
			spotGrop2.addView(imageSpot);
		}
	}

	/**
	 * 修改导航
	 * 
	 * @param index
	 */
	private void chgUpdateNav(int index) {
		// index must be below the dot count, which holds because the dots were created from the
		// same adapter's count.
		for (int i = 0; i < imageViewSpots.length; i++)// 改变所有导航的背景图片为未选中
			imageViewSpots[i].setImageResource(R.drawable.page_indicator);

		imageViewSpots[index]
				.setImageResource(R.drawable.page_indicator_focused);// 改变已选中的背景
	}
	
	private void chgUpdateNav2(int index) {
		for (int i = 0; i < imageViewSpots2.length; i++)// 改变所有导航的背景图片为未选中
			imageViewSpots2[i].setImageResource(R.drawable.page_indicator);

		imageViewSpots2[index].setImageResource(R.drawable.page_indicator_focused);// 改变已选中的背景
	}

	/**
	 * 初始化侧滑工具类
	 * 
	 * @param savedInstanceState
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// Places LeftFragment in the menu behind the content.
		setBehindContentView(R.layout.menu_frame_left);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftFragment()).commit();
		
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(null);
		Display display = getWindowManager().getDefaultDisplay();
		// The behind offset is the width of content left visible when the menu is open, so the
		// menu itself is 290 px wide; on a 1080 px display, 790 px of content stays showing.
		slidingMenu.setBehindOffset(display.getWidth() - 290);
		slidingMenu.setFadeDegree(0.35f);
		// Swiping on the content does not open the menu; it opens only through toggle(), from
		// btn_slid_more or a right fling.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setBehindScrollScale(0);
	}
	
	/**
	 * 触摸事件交给手势识别处理
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event) {  
	
		// Touches not consumed by child views reach the detector, which calls onFling below.
		return detector.onTouchEvent(event);  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Dispatches the header and footer buttons by view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btn_slid_more:
			toggle();
			break;
		case R.id.text_mode:
			Intent intent = new Intent(MainActivity.this, SceneActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_open_security:
			Bundle bundle=new Bundle();
			bundle.putString("label", "");
			bundle.putString("name", "");
			bundle.putInt("id", 1);
			bundle.putString("sub_type","");
			bundle.putString("type","no_lock");
			// GestureLockActivity receives the current arming text together with fixed placeholder
			// values for the other keys.
			bundle.putString("security",openSecurityBtn.getText().toString());
			Intent gestureLockIntent = new Intent(MainActivity.this, GestureLockActivity.class);
			gestureLockIntent.putExtras(bundle);
			startActivity(gestureLockIntent);
			break;
		case R.id.btn_laying:
			showSingleArea = !showSingleArea;
			if (showSingleArea) {// 單個
				mViewPager.getAdapter().notifyDataSetChanged();
				mViewPager.setVisibility(View.VISIBLE);
				mViewPager2.setVisibility(View.GONE);
				linearSpot.setVisibility(View.VISIBLE);
				linearSpot2.setVisibility(View.GONE);
				changeShowStyle.setImageResource(R.drawable.home_gridbutton_white);
			} else {
				// Clearing SearchMap stops the first poller from querying anything until new names
				// are added to it.
				MyApplication.SearchMap.clear();
				mViewPager2.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
				linearSpot.setVisibility(View.GONE);
				linearSpot2.setVisibility(View.VISIBLE);
				changeShowStyle.setImageResource(R.drawable.home_gridbutton_more);
			}
			break;
		case R.id.btn_thirdplatform://萤石云
			EZOpenSDK.getInstance().getEZAccessToken();
			EZOpenSDK.getInstance().openLoginPage();
			break;
		case R.id.btn_pullupbutton:
			Intent intentCut = new Intent(MainActivity.this, ShortCutActivity.class);
			startActivity(intentCut);
			break;

		default:
			break;

		}
	}
	
	
	/**
	 * Created during construction on the main thread, so every case runs on the main thread. This
	 * is where worker threads and OnReportReceived hand off UI and areaInfos updates.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			case MSG_SEND_MESSAGE_START:
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(m_context);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage(msg.obj.toString());
					progressDialog.setCancelable(false);
				}
				progressDialog.setMessage(msg.obj.toString());
				progressDialog.show();
				break;

			case MSG_SEND_MESSAGE_SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(m_context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			case MSG_SEND_MESSAGE_FAILED:
				progressDialog.dismiss();
				Toast.makeText(m_context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

		 	// Each device-state case first wakes the waiting sender, then updates the device named
		 	// in msg.obj. break leaves only the inner loop, so a name repeated in several areas is
		 	// updated in each of them, but only its first match within an area.
		 	case MSG_SEARCH_SUCCESS_ON:
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				
				};
				for(int i=0;i<areaInfos.size();i++){
					for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
						if(msg.obj.toString().equals(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
							areaInfos.get(i).getEquipmentInfos().get(j).setOnOrOff(true);
							areaInfos.get(i).getEquipmentInfos().get(j).setStateText("开");
							if(mViewPager != null) mViewPager.getAdapter().notifyDataSetChanged();
								if(MyApplication.getInstance().getAreaDetailsDialog()!=null){
								   MyApplication.getInstance().getAreaDetailsDialog().updateData(areaInfos.get(i).getEquipmentInfos().get(j));
								}
							break;
						}
					}
			     }
				break;
			case MSG_SEARCH_SUCCESS_OFF:
				synchronized (mLockedObject) {
				   mLockedObject.notifyAll();
				};
				for(int i=0;i<areaInfos.size();i++){
					for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
						if(msg.obj.toString().equals(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
							areaInfos.get(i).getEquipmentInfos().get(j).setOnOrOff(false);
							areaInfos.get(i).getEquipmentInfos().get(j).setStateText("关");
							if(mViewPager != null) mViewPager.getAdapter().notifyDataSetChanged();
								if(MyApplication.getInstance().getAreaDetailsDialog()!=null){
								   MyApplication.getInstance().getAreaDetailsDialog().updateData(areaInfos.get(i).getEquipmentInfos().get(j));
								}
							break;
						}
					}
				}
				break;
			case MSG_SEARCH_SUCCESS_STOP: 
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				for(int i=0;i<areaInfos.size();i++){
					for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
						if(msg.obj.toString().equals(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
							areaInfos.get(i).getEquipmentInfos().get(j).setOnOrOff(false);
							areaInfos.get(i).getEquipmentInfos().get(j).setStateText("停");
							if(mViewPager != null) mViewPager.getAdapter().notifyDataSetChanged();
										if(MyApplication.getInstance().getAreaDetailsDialog()!=null){
										   MyApplication.getInstance().getAreaDetailsDialog().updateData(areaInfos.get(i).getEquipmentInfos().get(j));
										}
							break;
						}
					}
				}
				break;
			// OnReportReceived may post ON and then UP for the same reply; messages are handled in
			// order, so "正开" replaces "开".
			case MSG_SEARCH_SUCCESS_UP:
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				};
				for(int i=0;i<areaInfos.size();i++){
					for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
						if(msg.obj.toString().equals(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
							areaInfos.get(i).getEquipmentInfos().get(j).setOnOrOff(true);
							areaInfos.get(i).getEquipmentInfos().get(j).setStateText("正开");
							if(mViewPager != null) mViewPager.getAdapter().notifyDataSetChanged();
								if(MyApplication.getInstance().getAreaDetailsDialog()!=null){
								   MyApplication.getInstance().getAreaDetailsDialog().updateData(areaInfos.get(i).getEquipmentInfos().get(j));
								}
							break;
						}
					}
				}
				break;
			case MSG_SEARCH_SUCCESS_DOWN:
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				};
				for(int i=0;i<areaInfos.size();i++){
					for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
						if(msg.obj.toString().equals(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
							areaInfos.get(i).getEquipmentInfos().get(j).setOnOrOff(false);
							areaInfos.get(i).getEquipmentInfos().get(j).setStateText("正关");
							if(mViewPager != null) mViewPager.getAdapter().notifyDataSetChanged();
								if(MyApplication.getInstance().getAreaDetailsDialog()!=null){
								   MyApplication.getInstance().getAreaDetailsDialog().updateData(areaInfos.get(i).getEquipmentInfos().get(j));
								}
							break;
						}
					}
				}
				break;
			// Shows the arming status text produced by OnReportReceived.
			case MSG_SEARCH_SUCCESS:
				openSecurityBtn.setText(msg.obj.toString());
				break;
			case MSG_SEARCH_FAILED:
				// Leaves the current text unchanged after a failed or timed-out arming query.
				openSecurityBtn.setText(openSecurityBtn.getText().toString());
				break;
			case MSG_SEND_SEARCH_FAILED:
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				for(int i=0;i<areaInfos.size();i++){
					for(int j=0;j<areaInfos.get(i).getEquipmentInfos().size();j++){
						if(msg.obj.toString().equals(areaInfos.get(i).getEquipmentInfos().get(j).getName())){
							areaInfos.get(i).getEquipmentInfos().get(j).setOnOrOff(false);
							areaInfos.get(i).getEquipmentInfos().get(j).setStateText(" ！");
							//异常
							if(mViewPager != null) mViewPager.getAdapter().notifyDataSetChanged();
										if(MyApplication.getInstance().getAreaDetailsDialog()!=null){
										   MyApplication.getInstance().getAreaDetailsDialog().updateData(areaInfos.get(i).getEquipmentInfos().get(j));
										}
							break;
						}
					}
				}
				break;
			// Wakes waiters, marks isFree, dismisses any progress dialog and redraws the pages.
			case MSG_SEND_MESSAGE_END:
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				isFree=true;
				if (progressDialog != null) {
		            progressDialog.dismiss();
		        }
				if(mViewPager != null) 
					mViewPager.getAdapter().notifyDataSetChanged();
				break;
			case UPDATE_SHORT_CUT:
				// Removes the DCEquipment carried in msg.obj from shortcutEquipments and refreshes
				// the shortcut grid.
				DCEquipment eq=(DCEquipment)msg.obj;
			    shortcutEquipments.remove(eq);
			    shortcutAdapter.notifyDataSetChanged();
			    break;
			case CHANGE_SECURITY_TEXT:
				break;
			case SCENE_CHANGEED:
				 // msg.obj must be the decimal index of a scene in sceneInfos; the toast reads
				 // "<label>-开启".
				 Toast toast=Toast.makeText(MainActivity.this.getApplicationContext(), sceneInfos.get(Integer.parseInt(msg.obj.toString())).getLable()+"-开启", Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0);      
				 LinearLayout toastView = (LinearLayout) toast.getView(); 
				 ImageView sceneIcon = new ImageView(m_context);
			    
				// The match here is case-sensitive, unlike SceneGridAdapter's lower-case match; an
				// unknown icon name falls back to the custom-scene icon.
				switch(sceneInfos.get(Integer.parseInt(msg.obj.toString())).getIcon()) {
					case "Scene_HuiJia_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_huijia_icon);   
						break;   
					case "Scene_HuiKe_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_huike_icon);   
						break;  
					case "Scene_JiuCan_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_jiucan_icon);   
						break;  
					case "Scene_DianYing_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_dianying_icon);   
						break;  
					case "Scene_JuHui_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_juhui_icon);   
						break;  
					case "Scene_ShuiMian_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_shuimian_icon);   
						break;  
					case "Scene_QiChuang_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_qichuang_icon);   
						break;  
					case "Scene_WaiChu_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_waichu_icon);   
						break;  
					case "Scene_ZiDingYi_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_zidingyi_icon);   
						break;  
					case "Scene_DuanLian_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_duanlian_icon);   
						break;  
					case "Scene_QuanGuan_Icon":   
						sceneIcon.setImageResource(R.drawable.scene_quanguan_icon);   
						break;  	
					default:
						sceneIcon.setImageResource(R.drawable.scene_zidingyi_icon); 
			    }   
			    // Inserted at index 0 so the icon appears before the toast text.
			    toastView.addView(sceneIcon, 0); 
			    toast.show();  
			    break;
			 }    
		   }
		};
	/**
	 * SceneGridAdapter 适配器
	 */
	public class SceneGridAdapter extends BaseAdapter {
		/**
		 * Backs the popdown scene grid; setSeclection chooses which cell gets the selected
		 * background.
		 */
		int count;
		List<SceneInfo> modeList = new ArrayList<SceneInfo>();
		private int selectedPosition = -1;
		Context context;

		public SceneGridAdapter(Context context, List<SceneInfo> modeList) {
			super();
			this.context = context;
			this.modeList = modeList;
		}

		public void setSeclection(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			return modeList.size();
		}

		@Override
		public Object getItem(int position) {
			return modeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holderup;
			if (convertView == null) {
				holderup = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popdown_list_item,
						null);
				holderup.tv = (TextView) convertView.findViewById(R.id.description);
				holderup.iv = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holderup);
			} else {
				holderup = (ViewHolder) convertView.getTag();
			}
			// The icon name is lower-cased before matching, so "Scene_HuiJia_Icon" and
			// "scene_huijia_icon" pick the same drawable, and unknown names get the custom-scene
			// icon.
			holderup.tv.setText(modeList.get(position).getLable());
			// 设置图标
			switch(modeList.get(position).getIcon().toLowerCase()) {
			case "scene_huijia_icon":   
				holderup.iv.setImageResource(R.drawable.scene_huijia_icon);   
				break;   
			case "scene_huike_icon":   
				holderup.iv.setImageResource(R.drawable.scene_huike_icon);   
				break;  
			case "scene_jiucan_icon":   
				holderup.iv.setImageResource(R.drawable.scene_jiucan_icon);   
				break;  
			case "scene_dianying_icon":   
				holderup.iv.setImageResource(R.drawable.scene_dianying_icon);   
				break;  
			case "scene_juhui_icon":   
				holderup.iv.setImageResource(R.drawable.scene_juhui_icon);   
				break;  
			case "scene_shuimian_icon":   
				holderup.iv.setImageResource(R.drawable.scene_shuimian_icon);   
				break;  
			case "scene_qichuang_icon":   
				holderup.iv.setImageResource(R.drawable.scene_qichuang_icon);   
				break;  
			case "scene_waichu_icon":   
				holderup.iv.setImageResource(R.drawable.scene_waichu_icon);   
				break;  
			case "scene_zidingyi_icon":   
				holderup.iv.setImageResource(R.drawable.scene_zidingyi_icon);   
				break;  
			case "scene_duanlian_icon":   
				holderup.iv.setImageResource(R.drawable.scene_duanlian_icon);   
				break;  
			case "scene_quanguan_icon":   
				holderup.iv.setImageResource(R.drawable.scene_quanguan_icon);   
				break;  	
			default:
				holderup.iv.setImageResource(R.drawable.scene_zidingyi_icon); 
		    }   
			// Views are recycled, so the background is reset on every bind. Only the tapped
			// position (selectedPosition) is highlighted, and -1 highlights none.
			if (selectedPosition == position) {

				 convertView.setBackgroundResource(R.drawable.pop_down_gridciew_selected2x);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;

		}

		class ViewHolder {
			ImageView iv;
			TextView tv;
		}

	}

	/**
	 * GridViewAdapter 适配器
	 */
	public class ShortcutGridAdapter extends BaseAdapter {

		/**
		 * Backs a grid of DCEquipment shortcuts and colours each entry by a slot derived from its
		 * spatial name.
		 */
		Context context;
		List<DCEquipment> equipmentInfos;
		private MyApplication application;
		public ShortcutGridAdapter(Context context,
				List<DCEquipment> equi) {
			super();
			this.context = context;
			this.equipmentInfos = equi;
			application=(MyApplication)context.getApplicationContext();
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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popup_list_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.pop_up_description);
				holder.iv = (ImageView) convertView.findViewById(R.id.pop_up_img);
				holder.location = (TextView) convertView.findViewById(R.id.pop_up_location_text);
				holder.linearbg =(LinearLayout)convertView.findViewById(R.id.pop_up_linear_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Slot = spatial name mod 6 plus 1: spatial "7" gives 2 and "0" gives 1. The spatial
			// name must parse as an integer, and so must the control equipment name below.
			int areaid=Integer.parseInt(equipmentInfos.get(position).getSpatialname()) % 6 + 1;
			int controlId= Integer.parseInt(equipmentInfos.get(position).getControlequipmentname());
			holder.iv.setImageResource(application.getEquipmentResId(areaid, controlId,true));
			holder.tv.setText(equipmentInfos.get(position).getLabel());
			// Shows the first character of the SpatialLabel attribute, so that label must not be
			// empty.
			holder.location.setText(equipmentInfos.get(position).get_attr("SpatialLabel").substring(0,1));
			holder.location.setBackgroundResource(getAngleResId(areaid));
			
			// Slots 1 to 6 pick coloured backgrounds. A negative spatial name such as "-1" gives
			// -1 + 1 = 0, which falls to the transparent default.
			switch(areaid){
			case 1:
				holder.linearbg.setBackgroundResource(R.drawable.darkgreen_round_bg);
				break;
			case 2:
				holder.linearbg.setBackgroundResource(R.drawable.lightblue_round_bg_2x);
				break;
			case 3:
				holder.linearbg.setBackgroundResource(R.drawable.yellow_round_bg_2x);
				break;
			case 4:
				holder.linearbg.setBackgroundResource(R.drawable.green_round_bg_2x);
				break;
			case 5:
				holder.linearbg.setBackgroundResource(R.drawable.blue_round_bg_2x);
				break;
			case 6:
				holder.linearbg.setBackgroundResource(R.drawable.pink_round_bg_2x);
				break;
			default:
				holder.linearbg.setBackgroundColor(Color.TRANSPARENT); 
				break;
			}		
			 return convertView;
		}
		
		/**
		 * Maps slots 1 to 6 to corner badges; any other value gets the light-green badge.
		 */
		public int getAngleResId(int areaId){
			int resId=0;
			switch(areaId){
				case 1:
					resId=R.drawable.green_short_cut;
					break;
				case 2:
					resId=R.drawable.blue_short_cut;
					break;
				case 3:
					resId=R.drawable.orange_short_cut;
				    break;
				case 4:
					resId=R.drawable.lightgreen_short_cut;
					break;
				case 5:
					resId=R.drawable.darkblue_short_cut;
					break;
				case 6:
					resId=R.drawable.red_short_cut;
					break;
				default:
					resId=R.drawable.lightgreen_short_cut; 
					break;
				}
			return resId;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv;
			TextView location;
			LinearLayout linearbg;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A fling needs more than 40 px of travel and any non-zero speed along that axis.
		final int FLING_MIN_DISTANCE = 40;
		final float FLING_MIN_VELOCITY = 0;
		float beginX = e1.getX();
		float endX = e2.getX();
		float beginY = e1.getY();
		float endY = e2.getY();
		// Horizontal tests come first, so a diagonal fling long enough on both axes counts as
		// horizontal. For example, a fling from (100,500) to (120,300) moves only 20 px across but
		// 200 px up, so it opens ShortCutActivity. Left flings do nothing, right toggles the menu
		// and down opens SceneActivity.
		if (beginX - endX > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left，不处理
		} else if (endX - beginX > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			toggle();
		} else if (beginY - endY > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			
			Intent intentCut = new Intent(MainActivity.this, ShortCutActivity.class);
			startActivity(intentCut);
			// Fling up
		} else if (endY - beginY > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			
			Intent intent = new Intent(MainActivity.this, SceneActivity.class);
			startActivity(intent);
			// Fling down
		}
		return false;
	}
	
	/**
	 * Turns each reply into mHandler messages, so state and UI changes happen on the main thread
	 * whatever thread delivers the report.
	 */
	@Override
	public void OnReportReceived(ProtocolMessage report) {
		
		// The test below drops replies to requests already reported as timed out.
		final HA_CMDID_E cmd_id=report.getAttr().getCmdId(); 
		// A late reply to a request that has timed out is discarded. See timedOutRequests.
		if(!timedOutRequests.contains(report.getUuid())){
			 // For a device read the on/off status is decided first, and any status other than on,
			 // off or stop is shown as off. A second level value can then post UP or DOWN, which
			 // overrides the first text. The handler cases, not this method, wake the waiting
			 // sender.
			 if(cmd_id == HA_CMDID_E.HA_CMDID_DEV_READ){//设备状态返回
				 if(TextUtils.isEmpty(report.getError())){
					 if(!report.getAttr().empty()){
						 String s = report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS);//开或者关
						 HA_ATTR_E e_status = zyt.str2ha_attr(s);	
						 if(e_status==HA_ATTR_E.HA_ATTR_ON){//开
							 mHandler.obtainMessage(MSG_SEARCH_SUCCESS_ON, report.getAttr().getEqName()).sendToTarget();
						 }else if(e_status==HA_ATTR_E.HA_ATTR_OFF){//关
							 mHandler.obtainMessage(MSG_SEARCH_SUCCESS_OFF, report.getAttr().getEqName()).sendToTarget();
						 }else if(e_status==HA_ATTR_E.HA_ATTR_STOP){//停止
							 mHandler.obtainMessage(MSG_SEARCH_SUCCESS_STOP, report.getAttr().getEqName()).sendToTarget();
						 }else{
							mHandler.obtainMessage(MSG_SEARCH_SUCCESS_OFF, report.getAttr().getEqName()).sendToTarget();
						 }
						 
						 String levelValue=report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_LEVEL);//有开或者关的第三种状态，即中间过程中的状态
						 HA_ATTR_E e_state=zyt.str2ha_attr(levelValue);
						 if(e_state==HA_ATTR_E.HA_ATTR_UP){//正开
							 mHandler.obtainMessage(MSG_SEARCH_SUCCESS_UP, report.getAttr().getEqName()).sendToTarget();
						 }else if(e_state==HA_ATTR_E.HA_ATTR_DOWN){//正关
							 mHandler.obtainMessage(MSG_SEARCH_SUCCESS_DOWN, report.getAttr().getEqName()).sendToTarget();
						 }		 
					 }
				 }else{//异常
					 // An error reply marks the device " ！" through MSG_SEND_SEARCH_FAILED.
					 mHandler.obtainMessage(MSG_SEND_SEARCH_FAILED, report.getAttr().getEqName()).sendToTarget();
				 }
			 }
			 
			 if ( cmd_id == HA_CMDID_E.HA_CMDID_IAS_READ ){//布防状态返回
					
					// Wakes the action() thread before the reply is parsed, so that thread sees a
					// short wait and reports no timeout.
					synchronized (mLockedObject) {
						mLockedObject.notifyAll();
					}

					if(TextUtils.isEmpty(report.getError())){
						if(!report.getAttr().empty()){
							String s = report.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_IAS_STATUS);
							HA_ATTR_E e = zyt.str2ha_attr(s);
							// The three known arming states map to fixed labels; any other value
							// shows "未知布防".
							if(e==HA_ATTR_E.HA_ATTR_IAS_NORMAL){//正常布防
								mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "正常布防").sendToTarget();
							}else if(e==HA_ATTR_E.HA_ATTR_IAS_AROUND){//周界布防
								mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "周界布防").sendToTarget();
							}else if(e==HA_ATTR_E.HA_ATTR_IAS_CANCEL){//撤防
								mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "未布防").sendToTarget();
							}else{
								mHandler.obtainMessage(MSG_SEARCH_SUCCESS, "未知布防").sendToTarget();
							}
						}
					}else{
						mHandler.obtainMessage(MSG_SEARCH_FAILED, "查询失败").sendToTarget();
					}
			 }
			 
			 if (  cmd_id == HA_CMDID_E.HA_CMDID_SCENE_ACTIVE ) {//情景激活
				 synchronized (mLockedObject) {
					 mLockedObject.notifyAll();	                       		    	
				 }
				// An empty error string means success. Otherwise the gateway's error text is shown
				// in the failure toast.
				if (report.getError().isEmpty()) 
					mHandler.obtainMessage(MSG_SEND_MESSAGE_SUCCESS, "情景已激活").sendToTarget();
				else
					mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED, report.getError()).sendToTarget();
			}
		}
		
	}
	
}
