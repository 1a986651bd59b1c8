/*
 * Keeps process-wide state on the Application object and runs the alarm-cancel flow for the phone
 * client. An alarm broadcast reaches mHandler on the main thread, which shows a dialog on the
 * activity the lifecycle callback last recorded as resumed. Choosing to cancel opens
 * GestureLockActivity, and its success callback starts action on a worker thread. That thread
 * sends the cancel request and waits on mLockedObject until OnReportReceived notifies it or the
 * wait times out, with IsTimeOut shared between the two threads. onCreate must run first: it sets
 * instance and registers the receiver.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalravex.assistance.client.AssistanceApplication;
import com.hss01248.dialog.MyActyManager;
import com.hss01248.dialog.StyledDialog;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.DCEquipment;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.videogo.openapi.EZOpenSDK;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.manager.ZytCore;
import com.dalravex.assistance.utils.ServiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import neat.smart.assistance.collections.Utils.LogUtil;

/**
 * Implementing IMessageSendListener lets MessageManager hand command reports to OnReportReceived
 * once registerSecurityAlarm has registered this object. Implementing the gesture lock listener
 * lets a passed gesture check call onGestureLockSuccess, which sends the cancel command.
 */
public class MyApplication extends AssistanceApplication implements IMessageSendListener,GestureLockActivity.OnGestureLockListener{

    /**
     * A callback that carries a name and an int state; onDismissComplete below has the same shape
     * with a Boolean state.
     */
    public interface onDismissComplete2 {
        void onComplete(String name, int state);
    }

  public interface onDismissComplete{
        void onComplete(String name, Boolean state);
    }

    /**
     * Holds the object Android created once onCreate has run, and getInstance hands it out from
     * then on; before that, getInstance fills it with a detached object.
     */
    private static MyApplication instance;
    /**
     * What codes mHandler switches on. Both alarm-cancel codes only toast msg.obj, so a sender
     * must pass a non-null object whose toString is the text to show.
     */
    private static final int MSG_CANCEL_ALARM_FAILED = 0x1005;
    private static final int MSG_CANCEL_ALARM_SUCCESS = 0x1006;
    private static final int MSG_RECEIVED = 0x1012;
    private static final int MSG_SEARCH_START = 0x1020;

    /**
     * These static fields belong to the class rather than to instance, so any code in the process
     * shares them, and they reset only when the process restarts.
     */
    public static Integer shownPageCount = 0;
    public static Integer SearchPages = 0;

    public static Boolean isNeedRecord = true;
    /**
     * Static maps shared process-wide, like the counters above; writes from one screen are visible
     * to every reader of the class.
     */
    public static HashMap<String, String> SearchMap = new HashMap<String, String>();
    public static HashMap<String, String> SearchMap2 = new HashMap<String, String>();

    /**
     * Set by the worker in action when its wait outlasts WorkConfig.EquipmentTaskTime, and read
     * without the lock in OnReportReceived. Volatile makes that unlocked read see the worker's
     * latest write.
     */
    private volatile Boolean IsTimeOut = false;
    /**
     * The monitor for the handshake between the action worker, which waits on it, and
     * OnReportReceived, which calls notifyAll on it; both sides must use this same object.
     */
    private Object mLockedObject = new Object();

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, and Application
     * field initialisers run on the main thread. Messages posted from the receiver, the worker
     * thread or the report callback therefore run on the UI thread, where Toast and dialogs can be
     * shown.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CANCEL_ALARM_FAILED:
                    // msg.obj is the String that action or OnReportReceived passed to
                    // obtainMessage.
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CANCEL_ALARM_SUCCESS:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case MSG_RECEIVED:
                    // For this code, msg.obj is the broadcast Intent that securityAlarmReciver
                    // posted; the receiver only posts non-null intents.
                    Intent it = (Intent) msg.obj;
                    // The receiver's filter lists only this action, so this check normally passes.
                    // equalsIgnoreCase also accepts the same action in a different letter case.
                    if (it.getAction().equalsIgnoreCase("dalravex.security.alerm.msg")) {
                        it.getStringExtra(WorkConfig.ALEAM_MSG_ID);
                        // Title and content are the only extras the dialog uses; they are joined
                        // with a newline into the dialog message.
                        String title = it.getStringExtra(WorkConfig.ALEAM_MSG_TITLE);
                        String content = it.getStringExtra(WorkConfig.ALEAM_MSG_CONTENT);
                        it.getStringExtra(WorkConfig.ALEAM_MSG_DATE);
                        // AlertDialog needs an Activity window, not the application context. The
                        // activity comes from MyActyManager, which the onActivityResumed callback
                        // in onCreate keeps pointing at the last resumed activity.
                        Activity act = MyActyManager.getInstance().getCurrentActivity();
                        // A finished screen has no window left to show the dialog on.
                        if (act.isFinishing()) {
                            break;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        // The title reads that an alarm message was received; the body is built
                        // from the broadcast's title and content extras.
                        builder.setTitle("收到报警消息");
                        builder.setMessage(title+"\n"+content);
                        // The cancel button does not send the command directly. It first requires
                        // the gesture check, and only onGestureLockSuccess leads to action.
                        builder.setPositiveButton("消警", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               showGestureLock();
                            }
                        });
                        // The ignore button has an empty listener. Clicking it closes the dialog,
                        // as AlertDialog buttons do by default, and no command is sent, so the
                        // alarm stays active.
                        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        // A new dialog is built for every alarm broadcast, so several alarms in a
                        // row stack several dialogs on the current activity.
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    break;
                case MSG_SEARCH_START:
                    // Uses the current activity rather than the application as the toast context;
                    // the text is msg.obj converted to a String.
                    Toast.makeText(MyActyManager.getInstance().getCurrentActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * null means no receiver is registered. registerSecurityAlarm fills this field and
     * unregisterSecurityAlarm clears it, which keeps the two calls paired and stops a second
     * registration.
     */
    private BroadcastReceiver securityAlarmReciver = null;

    /**
     * Holds whichever AreaDetailsDialog a screen last stored with setAreaDetailsDialog, so other
     * code can reach it through getAreaDetailsDialog; it starts as null.
     */
    private AreaDetailsDialog areaDetailsDialog = null;

    /**
     * Starts as an empty string and holds whatever text setXml last stored.
     */
    private String xml = "";
    /**
     * Maps a String key to a HomeViewpagetFragment and is public, so any holder of the application
     * reads and writes it directly.
     */
    public HashMap<String, HomeViewpagetFragment> fragmentMap = new HashMap<String, HomeViewpagetFragment>();
    /**
     * Maps an area name to a name string; getAreaShortName takes the first character of the value.
     * Any name it is asked about must be a key here.
     */
    private HashMap<String, String> SpatialMap = new HashMap<String, String>();

    /**
     * Camera devices held for the session. AddCameraEqipment appends to this list, and
     * setCameraEqipments swaps in a whole new list.
     */
    private List<DCEquipment> cameraEqipments = new ArrayList<DCEquipment>();

    /**
     * Session values kept only in these fields, so they are lost when the process ends. All three
     * start as empty strings, never null.
     */
    private String password = "";
    private String username = "";
    private String gateway = "";

    public AreaDetailsDialog getAreaDetailsDialog() {

        return areaDetailsDialog;
    }

    public void setAreaDetailsDialog(AreaDetailsDialog areaDetailsDialog) {

        this.areaDetailsDialog = areaDetailsDialog;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    /**
     * Returns the list itself, so callers that add or remove entries change the state every other
     * reader sees.
     */
    public List<DCEquipment> getCameraEqipments() {
        return this.cameraEqipments;
    }

    public void AddCameraEqipment(DCEquipment cameraEqipment) {
        // Stores what copy() returns rather than the argument, so later changes the caller makes
        // to its own object do not reach this list.
        this.cameraEqipments.add(cameraEqipment.copy());
    }

    public void setCameraEqipments(List<DCEquipment> cameraEqipments) {
        // Keeps the caller's list object itself, so later changes the caller makes to that list
        // show up here; passing null leaves later reads with null.
        this.cameraEqipments = cameraEqipments;
    }

    public HashMap<String, String> getSpatialMap() {
        // Returns the live map, so entries added by a caller are what getAreaShortName looks up
        // next.
        return SpatialMap;
    }

    public void setSpatialMap(HashMap<String, String> spatialMap) {
        this.SpatialMap = spatialMap;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        // null is ignored and the previous value kept, so getGateway never returns null; an empty
        // string is still accepted.
        if (gateway != null) {
            this.gateway = gateway;
        }
    }

    /**
     * The application that Android created, set in onCreate. Only a call before that creates and
     * caches a detached object. Synchronized so that two such callers get the same instance.
     */
    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * Activities collected by addActivity so that exit can finish them all; nothing in this class
     * removes entries.
     */
    private List<Activity> mList = new LinkedList<Activity>();

    // add Activity
    public void addActivity(Activity activity) {
        // There is no duplicate check: an activity added twice appears twice and exit calls finish
        // on it twice.
        mList.add(activity);
    }


    // 遍历所有Activity并finish
    public void exit() {
        try {
            // null entries are skipped. The try covers the whole loop, so an exception from one
            // finish stops the loop, and the activities after it stay open.
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        // Only asks the runtime to collect garbage; the request may be ignored, and the call does
        // not return any result.
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getInstance, called by code started below, returns
        // this Android-created object and not a detached one.
        instance = this;

        // Turns off this app's LogUtil output; the direct Log.i calls in this class still log.
        LogUtil.getInstance().setEnableLog(false);
        // Gives the dialog library the application context before any styled dialog is shown.
        StyledDialog.init(this);

        // Of these callbacks only onActivityResumed changes state. It keeps MyActyManager's
        // current activity up to date, and the alarm dialog, showGestureLock and the toasts all
        // read it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //记录当前栈顶Activity
                Log.i("NEAT", "onResumed: "+activity.getClass().getSimpleName());
                // Only resumes are recorded. Pausing or destroying an activity does not clear the
                // reference, so it keeps pointing at the last resumed activity until another one
                // resumes.
                MyActyManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i("NEAT", "onPaused: "+activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
        // Registered here so alarm broadcasts and cancel reports are handled for the whole life of
        // the process, whatever screen is open.
        registerSecurityAlarm();

        //关闭萤石sdk的调试日志
        EZOpenSDK.showSDKLog(false);

        //开启萤石sdk的P2P功能
        EZOpenSDK.enableP2P(true);

        // Starts the EZOpenSDK library with this application as context; getEzvizOpenSDK later
        // returns the library's singleton.
        EZOpenSDK.initLib(this, "YOUR_EZVIZ_APP_KEY", "");
    }

    /**
     * Maps a colour set (areaId 1 to 6: darkgreen, lightblue, yellow, green, blue, pink) and a
     * device type to an open or closed icon. Any other areaId returns 0, which is never a valid
     * resource id. isOnOrOff is unboxed, so null throws NullPointerException. For example, (2, 17,
     * true) gives lightblue_light_open and (4, 99, false) gives green_ketiao_close.
     */
    public int getEquipmentResId(int areaId,int controlId,Boolean isOnOrOff)
    {

       // Stays 0 when areaId matches none of the six blocks. Every block has a default branch, so
       // any controlId inside a known area gets some icon.
       int drawableResult=0;
        // Each areaId picks one colour set. Inside it, the switch groups controlIds that share an
        // icon, and isOnOrOff picks the open or closed drawable of that pair.
        if(1== areaId) {
            switch (controlId) {
                // Nine ids share the aircondition icons in every area. For example, controlId 52
                // in area 1 with isOnOrOff false gives darkgreen_aircondition_close.
                case -104:
                case -103:
                case -102:
                case 21:
                case 29:
                case 34:
                case 35:
                case 52:
                case 55:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_aircondition_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_aircondition_close;
                    }
                    break;
                case -101:
                case 30:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_smartlock_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_smartlock_close;
                    }
                    break;
                // Area 1 is the only set that lists 43 under music. In areas 2 to 6, 43 falls to
                // the default ketiao icons, so (1, 43, true) gives darkgreen_music_open but (2,
                // 43, true) gives lightblue_ketiao_open.
                case -100:
                case 24:
                case 43:
                case 54:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_music_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_music_close;
                    }
                    break;
                case -3:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_progector_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_progector_close;
                    }
                    break;
                case -2:
                case 3:
                case 20:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_lishikongtiao_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_lishikongtiao_close;
                    }
                    break;
                case -1:
                case 41:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_tv_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_tv_close;
                    }
                    break;
                // Light icons cover ids 1, 2, 17 and 37 in all six areas. (1, 2, false) gives
                // darkgreen_light_close.
                case 1:
                case 2:
                case 17:
                case 37:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_light_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_light_close;
                    }
                    break;
                case 4:
                case 22:
                case 40:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_chuanglian_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_chuanglian_close;
                    }
                    break;
                case 11:
                case 12:
                case 23:
                case 36:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_dianqi_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_dianqi_close;
                    }
                    break;
                case 14:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_wenkongqi_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_wenkongqi_close;
                    }
                    break;
                case 18:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_menkouji_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_menkouji_close;
                    }
                    break;
                case 19:
                case 33:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_camera_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_camera_close;
                    }
                    break;
                case 31:
                case 56:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_xinfeng_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_xinfeng_close;
                    }
                    break;
                case 32:
                case 53:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_dinuan_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_dinuan_close;
                    }
                    break;
                // Here 47 has its own case, but it returns the same xinfeng pair as 31 and 56.
                // Other areas list 47 together with those two, with the same result.
                case 47:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_xinfeng_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_xinfeng_close;
                    }
                    break;
                case 49:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_jiashiqi_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_jiashiqi_close;
                    }
                    break;


                // Any controlId not listed above, including negative ids other than -1 to -3 and
                // -100 to -104, gets the ketiao icons. (1, 99, true) gives darkgreen_ketiao_open.
                default:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.darkgreen_ketiao_open;
                    } else {
                        drawableResult = R.drawable.darkgreen_ketiao_close;
                    }
                    break;
            }
        }else if(2== areaId) {
            switch (controlId) {
                case -104:
                case -103:
                case -102:
                case 21:
                case 29:
                case 34:
                case 35:
                case 52:
                case 55:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_aircondition_open;
                    } else {
                        drawableResult = R.drawable.lightblue_aircondition_close;
                    }
                    break;
                case -101:
                case 30:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_smartlock_open;
                    } else {
                        drawableResult = R.drawable.lightblue_smartlock_close;
                    }
                    break;
                // Unlike area 1, only -100, 24 and 54 give music icons here.
                case -100:
                case 24:
                case 54:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_music_open;
                    } else {
                        drawableResult = R.drawable.lightblue_music_close;
                    }
                    break;
                case -3:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_progector_open;
                    } else {
                        drawableResult = R.drawable.lightblue_progector_close;
                    }
                    break;
                case -2:
                case 3:
                case 20:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_lishikongtiao_open;
                    } else {
                        drawableResult = R.drawable.lightblue_lishikongtiao_close;
                    }
                    break;
                case -1:
                case 41:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_tv_open;
                    } else {
                        drawableResult = R.drawable.lightblue_tv_close;
                    }
                    break;
                case 1:
                case 2:
                case 17:
                case 37:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_light_open;
                    } else {
                        drawableResult = R.drawable.lightblue_light_close;
                    }
                    break;
                case 4:
                case 22:
                case 40:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_chuanglian_open;
                    } else {
                        drawableResult = R.drawable.lightblue_chuanglian_close;
                    }
                    break;
                case 11:
                case 12:
                case 23:
                case 36:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_dianqi_open;
                    } else {
                        drawableResult = R.drawable.lightblue_dianqi_close;
                    }
                    break;
                case 14:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_wenkongqi_open;
                    } else {
                        drawableResult = R.drawable.lightblue_wenkongqi_close;
                    }
                    break;
                case 18:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_menkouji_open;
                    } else {
                        drawableResult = R.drawable.lightblue_menkouji_close;
                    }
                    break;
                case 19:
                case 33:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_camera_open;
                    } else {
                        drawableResult = R.drawable.lightblue_camera_close;
                    }
                    break;
                // 31, 47 and 56 share the xinfeng icons, the same result area 1 reaches through
                // two separate cases.
                case 31:
                case 47:
                case 56:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_xinfeng_open;
                    } else {
                        drawableResult = R.drawable.lightblue_xinfeng_close;
                    }
                    break;

                case 32:
                case 53:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_dinuan_open;
                    } else {
                        drawableResult = R.drawable.lightblue_dinuan_close;
                    }
                    break;
                case 49:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_jiashiqi_open;
                    } else {
                        drawableResult = R.drawable.lightblue_jiashiqi_close;
                    }
                    break;

                // Unlisted ids, 43 among them, give the lightblue ketiao pair.
                default:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.lightblue_ketiao_open;
                    } else {
                        drawableResult = R.drawable.lightblue_ketiao_close;
                    }
                    break;
            }
        }else if(3== areaId) {
            switch (controlId) {
                case -104:
                case -103:
                case -102:
                case 21:
                case 29:
                case 34:
                case 35:
                case 52:
                case 55:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_aircondition_open;
                    } else {
                        drawableResult = R.drawable.yellow_aircondition_close;
                    }
                    break;
                case -101:
                case 30:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_smartlock_open;
                    } else {
                        drawableResult = R.drawable.yellow_smartlock_close;
                    }
                    break;
                case -100:
                case 24:
                case 54:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_music_open;
                    } else {
                        drawableResult = R.drawable.yellow_music_close;
                    }
                    break;
                case -3:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_progector_open;
                    } else {
                        drawableResult = R.drawable.yellow_progector_close;
                    }
                    break;
                case -2:
                case 3:
                case 20:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_lishikongtiao_open;
                    } else {
                        drawableResult = R.drawable.yellow_lishikongtiao_close;
                    }
                    break;
                case -1:
                case 41:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_tv_open;
                    } else {
                        drawableResult = R.drawable.yellow_tv_close;
                    }
                    break;
                case 1:
                case 2:
                case 17:
                case 37:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_light_open;
                    } else {
                        drawableResult = R.drawable.yellow_light_close;
                    }
                    break;
                case 4:
                case 22:
                case 40:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_chuanglian_open;
                    } else {
                        drawableResult = R.drawable.yellow_chuanglian_close;
                    }
                    break;
                case 11:
                case 12:
                case 23:
                case 36:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_dianqi_open;
                    } else {
                        drawableResult = R.drawable.yellow_dianqi_close;
                    }
                    break;
                case 14:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_wenkongqi_open;
                    } else {
                        drawableResult = R.drawable.yellow_wenkongqi_close;
                    }
                    break;
                case 18:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_menkouji_open;
                    } else {
                        drawableResult = R.drawable.yellow_menkouji_close;
                    }
                    break;
                case 19:
                case 33:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_camera_open;
                    } else {
                        drawableResult = R.drawable.yellow_camera_close;
                    }
                    break;
                case 31:
                case 47:
                case 56:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_xinfeng_open;
                    } else {
                        drawableResult = R.drawable.yellow_xinfeng_close;
                    }
                    break;
                case 32:
                case 53:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_dinuan_open;
                    } else {
                        drawableResult = R.drawable.yellow_dinuan_close;
                    }
                    break;

                case 49:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_jiashiqi_open;
                    } else {
                        drawableResult = R.drawable.yellow_jiashiqi_close;
                    }
                    break;

                default:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.yellow_ketiao_open;
                    } else {
                        drawableResult = R.drawable.yellow_ketiao_close;
                    }
                    break;
            }
        }else if(4== areaId) {
            switch (controlId) {
                case -104:
                case -103:
                case -102:
                case 21:
                case 29:
                case 34:
                case 35:
                case 52:
                case 55:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_aircondition_open;
                    } else {
                        drawableResult = R.drawable.green_aircondition_close;
                    }
                    break;
                case -101:
                case 30:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_smartlock_open;
                    } else {
                        drawableResult = R.drawable.green_smartlock_close;
                    }
                    break;
                case -100:
                case 24:
                case 54:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_music_open;
                    } else {
                        drawableResult = R.drawable.green_music_close;
                    }
                    break;
                case -3:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_progector_open;
                    } else {
                        drawableResult = R.drawable.green_progector_close;
                    }
                    break;
                case -2:
                case 3:
                case 20:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_lishikongtiao_open;
                    } else {
                        drawableResult = R.drawable.green_lishikongtiao_close;
                    }
                    break;
                case -1:
                case 41:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_tv_open;
                    } else {
                        drawableResult = R.drawable.green_tv_close;
                    }
                    break;
                case 1:
                case 2:
                case 17:
                case 37:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_light_open;
                    } else {
                        drawableResult = R.drawable.green_light_close;
                    }
                    break;
                case 4:
                case 22:
                case 40:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_chuanglian_open;
                    } else {
                        drawableResult = R.drawable.green_chuanglian_close;
                    }
                    break;
                case 11:
                case 12:
                case 23:
                case 36:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_dianqi_open;
                    } else {
                        drawableResult = R.drawable.green_dianqi_close;
                    }
                    break;
                case 14:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_wenkongqi_open;
                    } else {
                        drawableResult = R.drawable.green_wenkongqi_close;
                    }
                    break;
                case 18:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_menkouji_open;
                    } else {
                        drawableResult = R.drawable.green_menkouji_close;
                    }
                    break;
                case 19:
                case 33:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_camera_open;
                    } else {
                        drawableResult = R.drawable.green_camera_close;
                    }
                    break;
                case 31:
                case 47:
                case 56:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_xinfeng_open;
                    } else {
                        drawableResult = R.drawable.green_xinfeng_close;
                    }
                    break;
                case 32:
                case 53:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_dinuan_open;
                    } else {
                        drawableResult = R.drawable.green_dinuan_close;
                    }
                    break;
                case 49:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_jiashiqi_open;
                    } else {
                        drawableResult = R.drawable.green_jiashiqi_close;
                    }
                    break;

                default:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.green_ketiao_open;
                    } else {
                        drawableResult = R.drawable.green_ketiao_close;
                    }
                    break;
            }
        }else if(5== areaId) {
            switch (controlId) {
                case -104:
                case -103:
                case -102:
                case 21:
                case 29:
                case 34:
                case 35:
                case 52:
                case 55:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_aircondition_open;
                    } else {
                        drawableResult = R.drawable.blue_aircondition_close;
                    }
                    break;
                case -101:
                case 30:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_smartlock_open;
                    } else {
                        drawableResult = R.drawable.blue_smartlock_close;
                    }
                    break;
                case -100:
                case 24:
                case 54:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_music_open;
                    } else {
                        drawableResult = R.drawable.blue_music_close;
                    }
                    break;
                case -3:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_progector_open;
                    } else {
                        drawableResult = R.drawable.blue_progector_close;
                    }
                    break;
                case -2:
                case 3:
                case 20:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_lishikongtiao_open;
                    } else {
                        drawableResult = R.drawable.blue_lishikongtiao_close;
                    }
                    break;
                case -1:
                case 41:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_tv_open;
                    } else {
                        drawableResult = R.drawable.blue_tv_close;
                    }
                    break;
                case 1:
                case 2:
                case 17:
                case 37:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_light_open;
                    } else {
                        drawableResult = R.drawable.blue_light_close;
                    }
                    break;
                case 4:
                case 22:
                case 40:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_chuanglian_open;
                    } else {
                        drawableResult = R.drawable.blue_chuanglian_close;
                    }
                    break;
                case 11:
                case 12:
                case 23:
                case 36:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_dianqi_open;
                    } else {
                        drawableResult = R.drawable.blue_dianqi_close;
                    }
                    break;
                case 14:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_wenkongqi_open;
                    } else {
                        drawableResult = R.drawable.blue_wenkongqi_close;
                    }
                    break;
                case 18:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_menkouji_open;
                    } else {
                        drawableResult = R.drawable.blue_menkouji_close;
                    }
                    break;
                case 19:
                case 33:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_camera_open;
                    } else {
                        drawableResult = R.drawable.blue_camera_close;
                    }
                    break;
                case 31:
                case 47:
                case 56:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_xinfeng_open;
                    } else {
                        drawableResult = R.drawable.blue_xinfeng_close;
                    }
                    break;
                case 32:
                case 53:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_dinuan_open;
                    } else {
                        drawableResult = R.drawable.blue_dinuan_close;
                    }
                    break;
                case 49:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_jiashiqi_open;
                    } else {
                        drawableResult = R.drawable.blue_jiashiqi_close;
                    }
                    break;
                default:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.blue_ketiao_open;
                    } else {
                        drawableResult = R.drawable.blue_ketiao_close;
                    }
                    break;
            }
        }else if(6== areaId) {
            switch (controlId) {
                case -104:
                case -103:
                case -102:
                case 21:
                case 29:
                case 34:
                case 35:
                case 52:
                case 55:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_aircondition_open;
                    } else {
                        drawableResult = R.drawable.pink_aircondition_close;
                    }
                    break;
                case -101:
                case 30:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_smartlock_open;
                    } else {
                        drawableResult = R.drawable.pink_smartlock_close;
                    }
                    break;
                case -100:
                case 24:
                case 54:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_music_open;
                    } else {
                        drawableResult = R.drawable.pink_music_close;
                    }
                    break;
                case -3:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_progector_open;
                    } else {
                        drawableResult = R.drawable.pink_progector_close;
                    }
                    break;
                case -2:
                case 3:
                case 20:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_lishikongtiao_open;
                    } else {
                        drawableResult = R.drawable.pink_lishikongtiao_close;
                    }
                    break;
                case -1:
                case 41:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_tv_open;
                    } else {
                        drawableResult = R.drawable.pink_tv_close;
                    }
                    break;
                case 1:
                case 2:
                case 17:
                case 37:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_light_open;
                    } else {
                        drawableResult = R.drawable.pink_light_close;
                    }
                    break;
                case 4:
                case 22:
                case 40:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_chuanglian_open;
                    } else {
                        drawableResult = R.drawable.pink_chuanglian_close;
                    }
                    break;
                case 11:
                case 12:
                case 23:
                case 36:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_dianqi_open;
                    } else {
                        drawableResult = R.drawable.pink_dianqi_close;
                    }
                    break;
                case 14:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_wenkongqi_open;
                    } else {
                        drawableResult = R.drawable.pink_wenkongqi_close;
                    }
                    break;
                case 18:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_menkouji_open;
                    } else {
                        drawableResult = R.drawable.pink_menkouji_close;
                    }
                    break;
                case 19:
                case 33:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_camera_open;
                    } else {
                        drawableResult = R.drawable.pink_camera_close;
                    }
                    break;
                case 31:
                case 47:
                case 56:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_xinfeng_open;
                    } else {
                        drawableResult = R.drawable.pink_xinfeng_close;
                    }
                    break;
                case 32:
                case 53:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_dinuan_open;
                    } else {
                        drawableResult = R.drawable.pink_dinuan_close;
                    }
                    break;
                case 49:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_jiashiqi_open;
                    } else {
                        drawableResult = R.drawable.pink_jiashiqi_close;
                    }
                    break;

                default:
                    if (isOnOrOff) {
                        drawableResult = R.drawable.pink_ketiao_open;
                    } else {
                        drawableResult = R.drawable.pink_ketiao_close;
                    }
                    break;
            }
        }


        // Either a drawable id from one of the six sets or 0 for an unknown areaId.
        return drawableResult;
    }


    /**
     * Looks up the area name in SpatialMap and returns the first character of the stored value. An
     * empty stored value is returned as an empty string.
     */
    public String getAreaShortName(String AreaName){
        String Shortname="";

        // Replaces the empty initial value. A name with no entry in SpatialMap makes get return
        // null, and the equals call below then throws NullPointerException.
        Shortname= SpatialMap.get(AreaName);

        if(!Shortname.equals("")){
            // substring(0, 1) keeps the first UTF-16 char. For a stored value "Kitchen" the result
            // is "K".
            Shortname=Shortname.substring(0,1);
        }

        return Shortname;
    }






    /**
     * Copies oldPath to newPath in 1024-byte chunks, overwriting newPath. Returns false when
     * oldPath does not exist or the copy fails.
     */
    public boolean copyFile(String oldPath, String newPath) {
        // Starts true and is cleared when the source file is absent or any exception is caught, so
        // one boolean reports every failure.
        boolean isok = true;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A source path that does not exist returns false without creating or touching
            // newPath.
            if (oldfile.exists()) { // 文件存在时
                FileInputStream inStream = new FileInputStream(oldPath); // 读入原文件
                // Creates newPath or truncates an existing file there. If the parent directory is
                // missing, this throws, and the catch returns false.
                FileOutputStream fs = new FileOutputStream(newPath);
                // A 1024-byte buffer copies the file in chunks. Only byteread bytes of each chunk
                // are written, so a 2500-byte file goes out as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                // read returns -1 only at end of stream, and may return fewer bytes than the
                // buffer holds before that.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                // The output is flushed and closed before the input, and only on the success path;
                // an exception skips these calls.
                fs.flush();
                fs.close();
                inStream.close();
            } else {
                isok = false;
            }
        } catch (Exception e) {
            // Any IOException, or a SecurityException on access, ends up here and becomes false.
            // The exception itself is discarded.
            isok = false;
        }
        return isok;

    }
    //订阅报警广播
    public void registerSecurityAlarm(){

        // The null check makes repeated calls harmless: the receiver and the MessageManager
        // listener are registered once until unregisterSecurityAlarm clears the field.
        if(securityAlarmReciver==null) {
            securityAlarmReciver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // onReceive only forwards the intent to mHandler. The dialog is built in
                        // handleMessage, on the main-thread handler that also serves the other
                        // messages.
                        mHandler.obtainMessage(MSG_RECEIVED, intent).sendToTarget();
                    }
                }

            };
            // Registers this object under the IAS command key, so its cancel reports reach
            // OnReportReceived. unregisterSecurityAlarm removes it under the same key.
            MessageManager.register(HA_CMDID_E.HA_CMDID_IAS.toString(), this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("dalravex.security.alerm.msg");
            // From API level 33 (TIRAMISU), a receiver registered at runtime must state whether it
            // is exported. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registered on the application context, so the receiver lives as long as the
                // process rather than any single activity.
                this.getApplicationContext().registerReceiver(securityAlarmReciver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.getApplicationContext().registerReceiver(securityAlarmReciver, filter);
            }
        }
    }
    //取消订阅
    public void unregisterSecurityAlarm(){
        if(securityAlarmReciver!=null) {
            // Unregistering a receiver that is not registered throws, and the null check above
            // guards against that.
            this.getApplicationContext().unregisterReceiver(securityAlarmReciver);
            MessageManager.remove(HA_CMDID_E.HA_CMDID_IAS.toString(), this);
            try {
                // Tells the core service that the UI is no longer ready. It runs in a try so that
                // a service that is not available does not stop the cleanup below.
                ServiceUtil.getService().getZytCore().getAppInfo().setIsUIReady(false);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Clearing the field lets a later registerSecurityAlarm register a fresh receiver and
            // listener.
            securityAlarmReciver = null;
        }
    }

    /**
     * 消警操作
     */

    private void action(HA_CMDID_E cmd, HA_ATTRID_E attrid, String value) {

        // The request message is final so the worker thread below can capture it; the command and
        // attribute are set on it before the thread starts.
        final ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);


        // The command and its attribute are written through the editable attribute object that the
        // message returns, rather than set on the message itself.
        ControlXML actionMap = pm.getAttrEditable();

        actionMap.setCmdId(cmd);
        // Fetched on the calling thread, so a failure to reach the service throws in
        // onGestureLockSuccess instead of inside the worker.
        final ZytCore zytCore = ServiceUtil.getService().getZytCore();

        // For the cancel command, onGestureLockSuccess passes HA_ATTRID_INVALID with an empty
        // value, so the request carries no real attribute.
        actionMap.setValue(attrid, value);
        // The send and the wait run on a new thread so the UI thread never blocks. All results
        // come back to the user through mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
             try {
                    // The send happens at least two seconds after the gesture check succeeds. An
                    // interrupt during this sleep is printed, and the send goes ahead anyway.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The lock is held from the send into the wait, so a quick reply cannot notify
                // before the wait has begun.
                synchronized (mLockedObject) {
                    // Reset before each send so that a timeout from an earlier cancel does not
                    // suppress the report for this command in OnReportReceived.
                    IsTimeOut = false;
                    // If sendMessage returns false, a failure toast is posted and the worker does
                    // not wait for a report, so it exits with IsTimeOut still false.
                    if (!zytCore.getMessageManager().sendMessage(pm)) {
                        Log.i("NEAT", "消警发送失败");
                        mHandler.obtainMessage(MSG_CANCEL_ALARM_FAILED, "消警命令发送失败").sendToTarget();
                    } else {
                        Log.i("NEAT", "消警发送成功");
                        // Wall-clock time taken just before the wait; the elapsed time decides
                        // afterwards whether the wait ended by timeout or by notify.
                        long begin = System.currentTimeMillis();
                        synchronized (mLockedObject) {
                            try {
                                // Entering the monitor again is allowed because this thread
                                // already holds it. wait releases every hold, so OnReportReceived
                                // can enter and call notifyAll, and then returns on notify, on
                                // timeout or on interrupt.
                                mLockedObject.wait(WorkConfig.EquipmentTaskTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        long end = System.currentTimeMillis();
                        long elapsed = end - begin;
                        // Telling timeout from notify by elapsed time: if EquipmentTaskTime were
                        // 5000 and the report came at 1200 ms, elapsed is about 1200 and the flag
                        // stays false; with no report, elapsed reaches 5000 and the flag is set.
                        // No toast is posted on timeout, and later reports are ignored.
                        if (elapsed >= WorkConfig.EquipmentTaskTime) {
                            IsTimeOut = true;
                            Log.i("NEAT", "消警发送超时");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 消警结果处理
     */
    @Override
    public void OnReportReceived(ProtocolMessage report) {
            // The command id is read before the timeout check, so a report must carry attributes
            // even when it is about to be ignored.
            HA_CMDID_E cmdid = report.getAttr().getCmdId();
            // Once the worker has marked a timeout, reports are dropped until the next action
            // resets the flag, so a late cancel result gives the user no toast.
            if (!IsTimeOut) {
                // Only cancel reports are handled; other IAS commands delivered through the same
                // registration pass without effect.
                if (cmdid == HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL) {
                    synchronized (mLockedObject) {
                        // Wakes the worker blocked in action. The lock must be held to call
                        // notifyAll, and the worker waits on this same object.
                        mLockedObject.notifyAll();
                    }
                    // An empty error string means the cancel succeeded; otherwise the error text
                    // is added to the failure toast. Posting through mHandler shows the toast on
                    // the main thread, whichever thread delivered the report.
                    if(!report.getError().isEmpty()) {
                        mHandler.obtainMessage(MSG_CANCEL_ALARM_FAILED, "消警失败：" + report.getError()).sendToTarget();
                    }else{
                        mHandler.obtainMessage(MSG_CANCEL_ALARM_SUCCESS, "消警成功").sendToTarget();
                    }
                }
            }
    }

    //打开手势锁验证界面
    private void showGestureLock(){
        // The activity last resumed, as recorded by the lifecycle callback in onCreate.
        Activity curAcivity=MyActyManager.getInstance().getCurrentActivity();

        // No new lock screen is started when the current activity is already GestureLockActivity
        // or SecurityActivity, so repeated alarms do not stack lock screens. The check compares
        // exact classes, so subclasses of either do not count.
        if(!curAcivity.getClass().equals(GestureLockActivity.class)&&!curAcivity.getClass().equals(SecurityActivity.class)){
            Intent intent= new Intent(MyActyManager.getInstance().getCurrentActivity(), GestureLockActivity.class);
            // The "type" extra tells GestureLockActivity that this check is for cancelling an
            // alarm.
            intent.putExtra("type","cancelAlarm");
            // startActivity is called on the application rather than an activity, and starting an
            // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 手势锁验证成功回调，发送消警命令
     */
    @Override
    public void onGestureLockSuccess() {
        // The long toast tells the user the command is on its way. The send itself starts about
        // two seconds later on the worker thread in action.
        Toast.makeText(MyActyManager.getInstance().getCurrentActivity(), "正发送消警命令", Toast.LENGTH_LONG).show();
        // Sends the cancel command with no attribute value. The outcome arrives as a toast from
        // action, if the send fails, or from OnReportReceived.
        action(HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL, HA_ATTRID_E.HA_ATTRID_INVALID,"");
    }

    /**
     * 手势锁验证失败回调，不做处理
     */
    @Override
    public void onGestureLockFailed() {
    }

    /**
     * Returns the EZOpenSDK singleton that onCreate set up with initLib, so callers reach the
     * library through the application object.
     */
    public EZOpenSDK getEzvizOpenSDK(){
        return EZOpenSDK.getInstance();
    }
}
