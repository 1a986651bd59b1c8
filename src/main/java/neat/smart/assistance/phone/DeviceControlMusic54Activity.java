package neat.smart.assistance.phone;

/** 音响 54: the same screen as DeviceControlMusicActivity. */
public class DeviceControlMusic54Activity extends DeviceControlMusicActivity {
}
