package neat.smart.assistance.phone;

import android.app.Activity;

public class DeviceControlMusicActivity extends Activity {
}
