package neat.smart.assistance.phone.cam;

import android.app.Activity;

public class ControlCameraActivity extends Activity {
}
