/*
 * Full-screen lock that asks the user to draw a gesture, checks it against the password held by
 * MyApplication, and on a match opens the next screen or reports success before closing itself.
 * onCreate builds a GestureContentView whose callback does all the checking, then reads the intent
 * extras and registers MyApplication as the listener. The callback only runs on user input, so
 * those later assignments are in place by the time it fires. The extra "type" picks the outcome:
 * "lock" opens DeviceControlSmartLockActivity, "cancelAlarm" calls the listener, and any other
 * value opens SecurityActivity.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcxy.assistance.zyt;

import neat.smart.assistance.phone.gesture.GestureContentView;
import neat.smart.assistance.phone.gesture.GestureDrawline;
import neat.smart.assistance.phone.gesture.SystemUtils;

public class GestureLockActivity extends Activity{

    private LinearLayout leftLayout;
    private TextView hintText;

    private FrameLayout containerframe;
    private Context context;
    private OnGestureLockListener gestureLockListener;

    private String type = "";
    private String label = "";
    private String name = "";
    private String securityText;
    private String sub_type = "";
    private int id = 0;
    private String savedPassword;

    public void setOnGestureOKListener(OnGestureLockListener listener) {
        gestureLockListener = listener;
    }

    public interface OnGestureLockListener {
        void onGestureLockSuccess();
        void onGestureLockFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesture_lock_activity);
        context = GestureLockActivity.this;

        // Read once here, so a password changed while this screen is open is not seen by the check
        // below.
        savedPassword = MyApplication.getInstance().getPassword();

        hintText = (TextView)findViewById(R.id.gesture_hint);
        hintText.setText("请输入安防密码");

        // Three fifths of the first value from SystemUtils.getScreenDispaly; multiplying first
        // keeps precision, e.g. 1079 gives 1079*3/5 = 647 rather than 1079/5*3 = 645.
        int gestureViewWidth = SystemUtils.getScreenDispaly(this)[0] * 3 / 5;
        containerframe = (FrameLayout) findViewById(R.id.password_gesture_container);

        contentView = new GestureContentView(this, gestureViewWidth, false, savedPassword, new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
                // The drawn code passes through zyt.md5 and must equal the saved string exactly.
                if (savedPassword.equals(zyt.md5(inputCode))) {//验证通过
                    if(type.equals("lock")){
                        Bundle bundle=new Bundle();
                        bundle.putString("label", label);
                        bundle.putString("name", name);
                        bundle.putInt("id", id);
                        bundle.putString("sub_type", sub_type);
                        Intent smartLockIntent = new Intent(GestureLockActivity.this, DeviceControlSmartLockActivity.class);
                        smartLockIntent.putExtras(bundle);
                        startActivity(smartLockIntent);
                    } else if(type.equalsIgnoreCase("cancelAlarm")) {
                        if(gestureLockListener != null) {
                            gestureLockListener.onGestureLockSuccess();
                        }
                    } else{
                        Bundle bundle=new Bundle();
                        bundle.putString("security",securityText);

                        Intent securityIntent=new Intent(GestureLockActivity.this,SecurityActivity.class);
                        securityIntent.putExtras(bundle);
                        startActivity(securityIntent);
                    }

                    // Runs after every successful branch, so backing out of the next screen does
                    // not return to the lock.
                    finish();
                } else {
                    hintText.setText("密码输入错误");
                    // On a wrong pattern the screen stays open and the drawing is cleared for
                    // another try.
                    contentView.clearDrawlineState(10L);
                }
            }

            @Override
            public void checkSuccess() {

            }

            @Override
            public void checkFail() {

            }
        });
        // 设置手势解锁显示到哪个布局里面
        contentView.setParentView(containerframe);

        // With no extras, type stays "" and the success path falls through to SecurityActivity
        // with a null security text.
        Bundle extras=getIntent().getExtras();
        if (extras!=null){
            name = extras.getString("name");
            id = extras.getInt("id");
            label = extras.getString("label");
            type = extras.getString("type");
            sub_type=extras.getString("sub_type");
            securityText=extras.getString("security");
        }
        setOnGestureOKListener(MyApplication.getInstance());
    }

    GestureContentView contentView;
}
