/*
 * Shows the gateway's scenes in a horizontally scrolling one-row grid and sends a scene-activation
 * request when a scene is tapped. onCreate reads the XML config file named after the gateway id,
 * turns each scene into a SceneInfo, registers for scene-activation reports and sizes the grid so
 * three cells fill the screen width. A tap sends the request on a worker thread, and the outcome
 * is posted to mHandler, which dismisses the progress dialog and shows a toast. OnReportReceived
 * also posts through mHandler and wakes any thread waiting on mLockedObject; onDestroy unregisters
 * the listeners.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.DCSceneList;
import com.tcxy.assistance.DeviceConfig;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.dalravex.assistance.core.IMessageSendListener;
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
import java.util.List;

public class SceneActivity extends Activity implements IMessageSendListener{

	
	private SceneGridAdapter downAdapter;         //底部数据适配器
	private GridView downGridView;          //底部grid
	private HorizontalScrollView horizontalScrollView;             //底部滚动区域
	/**
	 * Set to the tapped grid position; -1 means nothing has been tapped yet.
	 */
	private int SelectPosition = -1;   
	
	private Context context;
	private DeviceConfig deviceConfig;
	private List<SceneInfo> sceneInfos;
	
	/**
	 * Message codes handled by mHandler; each message's obj is the text for the dialog or toast.
	 */
	private static final int MSG_SEND_MESSAGE_START = 0x1000;
	private static final int MSG_SEND_MESSAGE_SUCCESS = 0x1001;
	private static final int MSG_SEND_MESSAGE_FAILED = 0x1002;
	private static final int MSG_SEND_SEARCH_FAILED = 0x1010;
	
	 private ProgressDialog progressDialog; 
	 private FrameLayout cnacleFrame;
	 					
	 /**
	  * Monitor whose notifyAll wakes waiting threads when a scene-activation report arrives or
	  * when MSG_SEND_SEARCH_FAILED is handled.
	  */
	 private Object mLockedObject = new Object();
	 /**
	  * While true, OnReportReceived ignores scene-activation reports.
	  */
	 private Boolean IsTimeOut = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The dialog is dismissed before the activity goes away so its window is not left
		// attached.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Removes this listener under each scene name and under the command id string that
		// onCreate registered.
		for(int i = 0; i < sceneInfos.size(); i++){
			MessageManager.remove(sceneInfos.get(i).getName(), this);
		}
		MessageManager.remove(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE.toString(), this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_activity_layout);
		context = this;
		String gwid = ServiceUtil.getService().getZytCore().getAppInfo().getGwid();
		// The config path is the service's files directory plus the gateway id, e.g. gwid "abc"
		// gives ".../files/abc.xml".
		String filePath = ServiceUtil.getService().getFilesDir().getAbsolutePath() + "/" + gwid + ".xml";
		String xml = "";
		// On an IOException xml stays empty and is still passed to DeviceConfig.fromXml; a missing
		// file also yields empty text, because readFileText swallows FileNotFoundException.
		try {
			xml = readFileText(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		deviceConfig = DeviceConfig.fromXml(xml);
		sceneInfos = new ArrayList<SceneInfo>();
		DCSceneList dcSceneList = deviceConfig.getScenes();
		// The listener is registered only when the config lists at least one scene.
		if(!dcSceneList.isEmpty()){
			boolean isZigbeeGW = MyApplication.getInstance().getGateway().equalsIgnoreCase("zigbee");
			for(int i = 0; i < dcSceneList.size(); i++){
				SceneInfo sceneInfo = new SceneInfo();
				sceneInfo.setIcon(dcSceneList.get(i).getIcon());
				sceneInfo.setLable(dcSceneList.get(i).getLabel());
				sceneInfo.setName(dcSceneList.get(i).getName());
				sceneInfo.setSid(dcSceneList.get(i).getsid());				
				// On a Zigbee gateway, scenes whose sid is "8" or "12" (case-insensitive) are left
				// out of the grid.
				if(isZigbeeGW && (sceneInfo.getSid().equalsIgnoreCase("8") || sceneInfo.getSid().equalsIgnoreCase("12"))){
					continue;
				}
				sceneInfos.add(sceneInfo);
			}
			
			MessageManager.register(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE.toString(), this);
			
			
		}
	
		//绑定布局
		horizontalScrollView=(HorizontalScrollView)findViewById(R.id.scrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		//底部监听
		downGridView=(GridView)findViewById(R.id.gv);
		downAdapter = new SceneGridAdapter(context,sceneInfos);
		downGridView.setAdapter(downAdapter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The grid is as wide as all its columns together, so the scroll view shows three at a
		// time. For example, a 1080-pixel screen gives 360-pixel columns, and five scenes give a
		// 1800-pixel grid with five columns in a single row.
		int columnsPerScreen = 3;
		int columnWidth = dm.widthPixels / columnsPerScreen;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(downAdapter.getCount() * columnWidth , LinearLayout.LayoutParams.WRAP_CONTENT);  
		downGridView.setLayoutParams(params); 
		downGridView.setColumnWidth(dm.widthPixels/columnsPerScreen);
		downGridView.setStretchMode(GridView.NO_STRETCH);
		downGridView.setNumColumns(downAdapter.getCount());
		
		// A transparent selector leaves the adapter's background as the only mark of the selected
		// cell.
		downGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		downGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Stores the selection and redraws the grid so getView paints the tapped cell with
				// the selected background.
				SelectPosition = position;
				downAdapter.setSeclection(position);
				downAdapter.notifyDataSetChanged();
				
				// The request carries the scene-activate command and the scene's name as its UUID
				// attribute.
				final ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
				final ControlXML attributeMap = pm.getAttrEditable();
				attributeMap.setCmdId(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE);
				
				final ZytCore zytCore = ServiceUtil.getService().getZytCore();
				attributeMap.setValue(HA_ATTRID_E.HA_ATTRID_UUID, sceneInfos.get(position).getName());
				
				// sendMessage runs off the UI thread, and its boolean result is posted to mHandler
				// so the toast is shown on the handler's thread.
				new Thread(new Runnable(){

					@Override
					public void run() {
						if(!zytCore.getMessageManager().sendMessage(pm)){
							mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED, "激活命令发送失败").sendToTarget();
						}
						else{
							mHandler.obtainMessage(MSG_SEND_MESSAGE_SUCCESS, "激活命令发送成功").sendToTarget();
						}
					}
					
				}).start();
				
			}
			
			
			
		});
		// Tapping the cancel area closes the activity.
		cnacleFrame = (FrameLayout)findViewById(R.id.cancle_layout);
		cnacleFrame.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 // Created here but shown only when mHandler receives MSG_SEND_MESSAGE_START.
		 progressDialog = new ProgressDialog(context);
		 progressDialog.setIndeterminate(true);
		 progressDialog.setMessage("加载中");
		 progressDialog.setCancelable(true);
				
	}
	
	@Override
	public void OnReportReceived(ProtocolMessage report) {
		// Every incoming report is logged. Only scene-activation reports that arrive while
		// IsTimeOut is false wake the waiters and post a result: an empty error gives a success
		// toast, otherwise the error text is shown.
		final HA_CMDID_E cmd_id = report.getAttr().getCmdId();
		Log.e("OnReportReceived", report.toXml());
		
		if(!IsTimeOut &&  cmd_id == HA_CMDID_E.HA_CMDID_SCENE_ACTIVE)
		{
			synchronized (mLockedObject) {
				mLockedObject.notifyAll();
			}
			if(report.getError().isEmpty()){
				mHandler.obtainMessage(MSG_SEND_MESSAGE_SUCCESS, "情景已激活").sendToTarget();}
			else
				mHandler.obtainMessage(MSG_SEND_MESSAGE_FAILED, report.getError()).sendToTarget();

		}
	}
	/**
	 * Joins the file's lines with no separators, e.g. "<a>\n<b/>\n</a>" becomes "<a><b/></a>". A
	 * missing file returns an empty string; other IOExceptions reach the caller.
	 */
	public String readFileText(String fileName) throws IOException{   
		  String res="";   
		  try{         
		        InputStream instream = new FileInputStream(fileName);    
		        if (instream != null)            {    
		            InputStreamReader inputreader = new InputStreamReader(instream);    
		            BufferedReader buffreader = new BufferedReader(inputreader);            
		            String line; 
		                //分行读取           
		            while (( line = buffreader.readLine()) != null) {               
		                    res += line;             
		                }                
		        instream.close();            
		        }       
		        }    
		   catch (FileNotFoundException e)            {       
		               }        
		   return res;//读出的字符串         
		  }
	
	/**
	 * Renders one cell per SceneInfo with its label and icon. It uses the same list object that
	 * the activity keeps, so a position in the grid is also an index into sceneInfos.
	 */
	public class SceneGridAdapter extends BaseAdapter {
		int count;
		List<SceneInfo> modeList = new ArrayList<SceneInfo>();
		Context context;
		/**
		 * Position painted with the selected background; -1 means none.
		 */
		private int selectedPosition = -1;
		public SceneGridAdapter(Context context, List<SceneInfo> list) {
			this.context = context;
			this.modeList = list;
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

			ViewHolder holder;
	        // Inflates a cell only when no recycled view is offered, and caches its two views in a
	        // ViewHolder tag so later calls skip findViewById.
	        if (convertView == null) {
	        	holder = new ViewHolder();
	        	convertView =LayoutInflater.from(context).inflate(R.layout.popdown_list_item, null); 
	            holder.tv = (TextView) convertView.findViewById(R.id.description);
	            holder.iv = (ImageView) convertView.findViewById(R.id.img);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        holder.tv.setText(modeList.get(position).getLable());
	        // The icon name is lowercased before matching, so "Scene_Huijia_Icon" selects
	        // scene_huijia_icon; any unlisted name falls back to the scene_zidingyi_icon drawable.
	        String icon = modeList.get(position).getIcon().toLowerCase();
	        
	        switch(icon) {
				case "scene_huijia_icon":
					holder.iv.setImageResource(R.drawable.scene_huijia_icon) ;
					break;
				case "scene_huike_icon":
					holder.iv.setImageResource(R.drawable.scene_huike_icon) ;
					break;
				case "scene_jiucan_icon":
					holder.iv.setImageResource(R.drawable.scene_jiucan_icon) ;
					break;
				case "scene_dianying_icon":
					holder.iv.setImageResource(R.drawable.scene_dianying_icon) ;
					break;
				case "scene_juhui_icon":
					holder.iv.setImageResource(R.drawable.scene_juhui_icon) ;
					break;
				case "scene_shuimian_icon":
					holder.iv.setImageResource(R.drawable.scene_shuimian_icon) ;
					break;
				case "scene_qichuang_icon":
					holder.iv.setImageResource(R.drawable.scene_qichuang_icon) ;
					break;
				case "scene_waichu_icon":
					holder.iv.setImageResource(R.drawable.scene_waichu_icon) ;
					break;
				case "scene_zidingyi_icon":
					holder.iv.setImageResource(R.drawable.scene_zidingyi_icon) ;
					break;
				case "scene_duanlian_icon":
					holder.iv.setImageResource(R.drawable.scene_duanlian_icon) ;
					break;
				case "scene_quanguan_icon":
					holder.iv.setImageResource(R.drawable.scene_quanguan_icon) ;
					break;
				default:
					holder.iv.setImageResource(R.drawable.scene_zidingyi_icon) ;
					break; 
				}
			 // Both branches set the background, because a recycled view may still carry the
			 // selected background from another position.
			 if(selectedPosition == position) {
		            convertView.setBackgroundResource(R.drawable.pop_down_gridciew_selected2x);
		        } else {
		        	convertView.setBackgroundColor(Color.TRANSPARENT);
		        }

			return convertView;
			
		}
		
		class ViewHolder {
	        TextView tv;
	        ImageView iv;
	    }
		 
			 
			
	}
	 /**
	  * Scene data copied from the config. Name is sent as the UUID and used as the key for
	  * listener removal, and Sid drives the Zigbee filter.
	  */
	 public class SceneInfo{
		private String Sid;
		private String Lable;
		private String Name;
		private String Icon;
		
		public String getSid(){
			return Sid;
		}
		public void setSid(String sid){
			Sid = sid;
		}
		public String getLable(){
			return Lable;
		}
		public void setLable(String Lable){
			this.Lable = Lable;
		}
		public String getName(){
			return Name;
		}
		public void setName(String name){
			Name = name;
		}
		public String getIcon(){
			return Icon;
		}
		public void setIcon(String Icon){
			this.Icon = Icon;
		}
	}
	
	
	/**
	 * Created on the thread that builds the activity, so dialog and toast calls in handleMessage
	 * run on that thread's looper.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_MESSAGE_START:
				// Replaces the dialog text with the message text before showing it.
				progressDialog.setMessage(msg.obj.toString());
				progressDialog.show();	
				break;
			case MSG_SEND_MESSAGE_SUCCESS:
				if(progressDialog != null){
					progressDialog.dismiss();
				} 
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				
				break;
			case MSG_SEND_MESSAGE_FAILED:
				if(progressDialog != null){
					progressDialog.dismiss();
				} 
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			// Besides dismissing the dialog, this code wakes any thread waiting on mLockedObject,
			// as a received report does.
			case MSG_SEND_SEARCH_FAILED:
				if(progressDialog != null){
					progressDialog.dismiss();
				} 
				//关闭状态等待
				synchronized (mLockedObject) {
					mLockedObject.notifyAll();
				}
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			}
		};
	};
}
