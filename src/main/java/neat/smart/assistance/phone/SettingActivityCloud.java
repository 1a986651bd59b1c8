/*
 * Lists the accounts bound to the current gateway and lets the user unbind them from the delete
 * view in each row. In onCreate, a worker thread fetches the list with RequestManager.userListName
 * and posts the result to mHandler. mHandler runs on the main thread and fills the lists field,
 * which the adapter shares by reference. Tapping delete starts RequestManager.deleteUser on
 * another thread, asking for confirmation first if the row is the logged-in account. The reply
 * removes the row. If the removed row was the current account, the reply also wipes local gateway
 * data, restarts the service and sends the user to LoginActivity.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.dalravex.assistance.entity.DeleteUserEntity;
import com.dalravex.assistance.entity.UserListNameEntity;
import com.dalravex.assistance.utils.ServiceUtil;
import com.dalravex.smarthome.client.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class SettingActivityCloud extends Activity {
    private SwipeListView swipeListView;
    /**
     * The same instance is handed to the adapter, so changes made here show up after
     * notifyDataSetChanged. It is changed only inside mHandler, which keeps every change on the
     * main thread.
     */
    private List<String> lists = new ArrayList<String>();
    private cloudAdapter adapter;
    private TextView closeText;
    private Context context;
    /**
     * The message codes only need to differ from each other inside mHandler, since that is the
     * only handler that receives them.
     */
    private static final int MSG_USER_LIST_LOADED = 1024 * 4 + 3;	
    private static final int MSG_DELETE = 1024 * 4 + 4;
    /**
     * Assigned on the loader thread before the list message is posted, so it is already set by the
     * time rows exist and getView compares entries against it.
     */
    private String currentAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_cloud_account_layout);
		swipeListView = (SwipeListView) findViewById(R.id.cloud_swiplistview);
		context = this;
		MyApplication application = (MyApplication) context.getApplicationContext();
        // The adapter gets the lists object itself, not a copy, which is why the handler can edit
        // lists directly.
        adapter = new cloudAdapter(context,new CloudClicklistener(),lists);
        //设置数据
        swipeListView.setAdapter(adapter);
        swipeListView.setSwipeMode(3);
        swipeListView.setSwipeActionLeft(0);
        swipeListView.setSwipeActionRight(0);

        swipeListView.setOffsetRight(90);
        swipeListView.setAnimationTime(10);
        // Long press is switched off here, so rows do not open that way.
        swipeListView.setSwipeOpenOnLongPress(false);
        
        closeText = (TextView) findViewById(R.id.setting_cloud_close);
        closeText.setOnClickListener(new View.OnClickListener() {		
     		@Override
     		public void onClick(View v) {
     			SettingActivityCloud.this.finish();
     		}
     	});        
        // The network call runs off the main thread, and only the handler touches views or lists
        // afterwards.
        new Thread(new Runnable() {		
     		@Override
     		public void run() {
     			currentAccount = MyApplication.getInstance().getUsername();
     			//获取绑定账号操作
     			UserListNameEntity result = RequestManager.userListName(ServiceUtil.getService().getZytCore().getAppInfo().getGwid());
    			mHandler.obtainMessage(MSG_USER_LIST_LOADED, result).sendToTarget();
     		}
     	}).start();
	}
	/**
      * 填充listview数据的适配器
      */
    public class cloudAdapter extends BaseAdapter {
        private Context context ; 
        private List<String> list = new ArrayList<String>(); 
        private CloudClicklistener cloudClicklistener;
        /**
         * The default ArrayList from the field initializer is replaced at once by the caller's
         * list, so getCount and getItem read the activity's lists.
         */
        public cloudAdapter(Context context,CloudClicklistener cloudClicklistener,List<String> list) {
               this.context = context ; 
               this.cloudClicklistener = cloudClicklistener;
               this.list = list;
        }
       
        @Override
        public int getCount() { 
               return list.size();
        }

        @Override
        public Object getItem(int position) {
               return list.get(position);
        } 
       
        @Override
        public long getItemId(int position) {
               // The position doubles as the id, so ids shift when an entry above is removed.
               return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        	// Each row is inflated once, and its two TextViews are cached in a holder kept in
	        	// the view's tag, so recycled rows skip findViewById.
	        	ViewHolder holder = null;
	            if (null == convertView) {  
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.cloud_swiplistview_item,null);
					holder.tv = (TextView) convertView.findViewById(R.id.cloud_account_text);
					holder.del = (TextView) convertView.findViewById(R.id.cloud_account_delete);
					convertView.setTag(holder);
	            } else {  
					holder = (ViewHolder) convertView.getTag();  
	            } 
	            // The logged-in account gets the "(当前)" suffix: if currentAccount is "bob", the
	            // row "bob" reads "bob(当前)" and other rows show their plain names.
	            if(currentAccount.equals(list.get(position))){
	            	holder.tv.setText(currentAccount + "(当前)");
	            } else{
	            	holder.tv.setText(list.get(position));
	            }
				// The row index is re-stored on every bind, so a recycled delete view always
				// reports its current row to the shared listener.
				holder.del.setTag(position);
				holder.del.setOnClickListener(cloudClicklistener);
            return convertView;
        }  
    
        class ViewHolder {  
        	TextView tv;
        	TextView del;
	    } 
    }	
    /**
     * Holds the row index of the most recent delete tap; it is written by CloudClicklistener.
     */
    private int position = 0;
    /**
     * 列表中的删除按钮响应事件
     */
    public class CloudClicklistener implements android.view.View.OnClickListener {		
		@Override
		public void onClick(View v) {
			// The tag holds the Integer stored in getView, and the view id confirms the tap came
			// from the delete view.
			position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.cloud_account_delete: {
				// The name is captured here, so the worker thread and its reply refer to this
				// account even if the list changes meanwhile.
				final String user = (String)adapter.getItem(position);
				// Unbinding the logged-in account ends the session, so only that case asks for
				// confirmation; any other account is deleted at once.
				if(user.equals(currentAccount)){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        builder.setTitle("提示");
			        builder.setMessage("确定要解绑此账号吗？这将会使您回到登录页面！");
			        builder.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	new Thread(new Runnable() {		
			            		@Override
			            		public void run() {
			            			DeleteUserEntity result = RequestManager.deleteUser(ServiceUtil.getService().getZytCore().getAppInfo().getGwid(), user);
			            			// msg.obj already carries the server result, so the account
			            			// name travels in the message's data bundle.
			            			Message message = mHandler.obtainMessage(MSG_DELETE, result);
			            			message.getData().putString("user", user);
			            			message.sendToTarget();
			            		}
			            	}).start();
			            }
			        });
			        // The negative button does nothing beyond the dialog's own dismissal.
			        builder.setNegativeButton("不解绑", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog,
			                    int whichButton) {
			                //取消按钮事件
			            }
			        });
			        builder.show();
				} else {
					new Thread(new Runnable() {		
	            		@Override
	            		public void run() {
	            			DeleteUserEntity result = RequestManager.deleteUser(ServiceUtil.getService().getZytCore().getAppInfo().getGwid(), user);
	            			Message message = mHandler.obtainMessage(MSG_DELETE, result);
	            			message.getData().putString("user", user);
	            			message.sendToTarget();
	            		}
					}).start();
					break; 
				}
			}
			}
		}
	}
    
	/**
	* 设置云账号
	*/
	private Handler mHandler = new Handler() {
		// The no-argument Handler is created while the activity is built on the main thread, so
		// this method runs there and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USER_LIST_LOADED: {
				UserListNameEntity result = (UserListNameEntity)msg.obj;
				// A result of 1 is treated as success; anything else shows the server's message in
				// a toast.
				if(result.getResult()==1){
					ArrayList<UserListNameEntity.Extdata> extdata = result.getExtdata();
					for (int i = 0; i < extdata.size(); i++) {
						// Names are appended to lists, which is still empty because the load runs
						// once per onCreate.
						lists.add(extdata.get(i).getUsername());
						adapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case MSG_DELETE: {
				DeleteUserEntity res = (DeleteUserEntity)msg.obj;
				if(res.getResult()==1){
	
					// Each reply names its own account, as another delete may have been tapped since.
					String user = msg.getData().getString("user");
					// remove(Object) drops the first equal string and does nothing if the name is
					// already gone.
					lists.remove(user);				
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show();
					// When the unbound account is the logged-in one, the code clears the local
					// database for this gateway id, restarts the service and flags the UI as not
					// ready. It then opens the login screen and exits the application.
					if(user.equals(currentAccount)){
						String workingDeviceID = ServiceUtil.getService().getZytCore().getAppInfo().getGwid();
						MainActivity.dbmanager.clearDB(workingDeviceID);
						
						ServiceUtil.getService().reStart();
						ServiceUtil.getService().getZytCore().getAppInfo().setIsUIReady(false);

						Intent loginIntent = new Intent(SettingActivityCloud.this.context, LoginActivity.class);  
						SettingActivityCloud.this.startActivity(loginIntent);
						MyApplication.getInstance().exit();
					}
				} else{
					Toast.makeText(context, res.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			}
		}
	};
}
