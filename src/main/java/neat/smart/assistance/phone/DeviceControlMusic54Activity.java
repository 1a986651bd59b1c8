package neat.smart.assistance.phone;

import android.app.Activity;

public class DeviceControlMusic54Activity extends Activity {
}
