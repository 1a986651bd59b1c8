/*
 * Exercises the camera screen's two buttons and the live and playback screens they start, with the
 * EZOpenSDK, DataManager and LocalInfo singletons as shared state. open() builds the camera screen
 * with the home screen's extras, taps a button, keeps the started Intent and destroys the screen.
 * Each test then builds RealplayActivity or PlaybackActivity from that Intent. The verify code
 * stored for C12345678, or its removal, decides whether play starts or a code dialog appears.
 * Progress comes from idle(), which advances the looper clock, and from waitFor when more rounds
 * are needed.
 */
package neat.smart.assistance.phone.cam;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LocalInfo;
import com.ys7.ezviz.PlaybackActivity;
import com.ys7.ezviz.RealplayActivity;
import com.ys7.ezvizsdk.DataManager;
import com.ys7.ezvizsdk.SnapImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import neat.smart.assistance.phone.R;
import neat.smart.assistance.phone.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera of the home screen (the stand-in gateway's equipment 109): live view and playback. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** Opens the camera screen with the extras the home screen passes and taps one of its buttons. */
    private static Intent open(int button) {
        // These are the extras for equipment 109, with the serial in deviceid and the code in
        // password.
        Intent intent = new Intent().putExtra("label", "客厅摄像头").putExtra("name", "109").putExtra("id", 9)
                .putExtra("line", "").putExtra("sub_type", "").putExtra("address", "")
                .putExtra("deviceid", "C12345678").putExtra("username", "admin").putExtra("password", "ABCDEF");
        ActivityController<ControlCameraActivity> camera = Robolectric.buildActivity(ControlCameraActivity.class, intent).setup();
        assertEquals("客厅摄像头", ((TextView) camera.get().findViewById(R.id.camera_title)).getText().toString());
        camera.get().findViewById(button).performClick();
        // Only the started Intent survives this method, because the camera screen is torn down
        // before returning.
        Intent started = shadowOf(camera.get()).getNextStartedActivity();
        camera.pause().stop().destroy();
        return started;
    }

    private static void code(String code) {
        // Stores the verify code for serial C12345678 in DataManager, where the live and playback
        // screens can find it.
        DataManager.getManager().setDeviceVerifyCode(RuntimeEnvironment.getApplication(), "C12345678", code);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(View view) {
        // Checks that the view is enabled first, so tapping a button the screen has disabled fails
        // the test.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches depth-first for the first EditText under view and returns null when there is none.
     * It is used to reach the code input inside a dialog's decor view.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * With the right code, live view starts and shows the stop icon. Sound toggles LocalInfo and
     * back, HD is set on the device's first camera, and talk shows its panel and then stops. A
     * snapshot and a recording each leave a non-empty file.
     */
    @Test
    public void liveViewPlaysWithSoundQualityTalkSnapshotAndRecord() throws Exception {
        code("ABCDEF");
        Intent intent = open(R.id.camera_realplay);
        assertEquals(RealplayActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<RealplayActivity> live = Robolectric.buildActivity(RealplayActivity.class, intent).setup();
        final RealplayActivity a = live.get();
        idle(1000);
        assertEquals("开始播放", toast());
        assertEquals(R.drawable.ezviz_stop, icon(a.findViewById(R.id.ezviz_realplay_layout_bottom_play)));

        // The sound flag lives in LocalInfo, so the test reads its starting value and toggles
        // twice to leave it as it was.
        boolean sound = LocalInfo.getInstance().isSoundOpen();
        tap(a.findViewById(R.id.ezviz_realplay_layout_bottom_sound));
        assertEquals(!sound, LocalInfo.getInstance().isSoundOpen());
        assertEquals(sound ? R.drawable.ezviz_sound_off : R.drawable.ezviz_sound_on, icon(a.findViewById(R.id.ezviz_realplay_layout_bottom_sound)));
        tap(a.findViewById(R.id.ezviz_realplay_layout_bottom_sound));
        assertEquals(sound, LocalInfo.getInstance().isSoundOpen());

        tap(a.findViewById(R.id.ezviz_realplay_layout_bottom_level));
        // The level choice is a popup window, so its HD entry is reached through the application's
        // latest popup.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ezviz_video_level_hd));
        TestSupport.waitFor("HD", () -> "高清".equals(((TextView) a.findViewById(R.id.ezviz_realplay_layout_bottom_level)).getText().toString()));
        // Choosing a new level restarts play, so the start toast is expected again.
        idle(1000);
        assertEquals("开始播放", toast());
        assertEquals(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD,
                EZOpenSDK.getInstance().getDeviceInfo("C12345678").getCameraInfoList().get(0).getVideoLevel());

        tap(a.findViewById(R.id.ezviz_realplay_bottom_gridlayout_talkbtn));
        idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ezviz_realplay_layout_talk).getVisibility());
        tap(a.findViewById(R.id.ezviz_realplay_bottom_gridlayout_talkbtn));
        idle(500);
        assertEquals("对讲已停止", toast());

        tap(a.findViewById(R.id.ezviz_realplay_bottom_gridlayout_snapbtn));
        TestSupport.waitFor("snapshot", () -> toast().startsWith("已保存到"));
        // The toast text after its first four characters is the saved file's path.
        assertTrue(new File(toast().substring(4)).length() > 0);

        tap(a.findViewById(R.id.ezviz_realplay_bottom_gridlayout_recordbtn));
        assertEquals("开始录像", toast());
        tap(a.findViewById(R.id.ezviz_realplay_bottom_gridlayout_recordbtn));
        assertTrue(toast().startsWith("录像文件已保存到"));
        // Exactly one recording must exist in the records folder, its name starting with
        // C12345678_1_.
        File[] records = new File(SnapImageSaver.cameraRecordsSubdir()).listFiles();
        assertEquals(1, records.length);
        assertTrue(records[0].getName().startsWith("C12345678_1_") && records[0].length() > 0);
        live.pause().stop().destroy();
    }

    /**
     * With no stored code, a dialog asks for one. A wrong code brings a new dialog, and the right
     * code starts play and is stored in DataManager. A camera screen without a serial finishes at
     * once.
     */
    @Test
    public void missingOrWrongVerifyCodeAsksForTheCode() throws Exception {
        DataManager.removeDeviceVerifyCode(RuntimeEnvironment.getApplication());
        ActivityController<RealplayActivity> live = Robolectric.buildActivity(RealplayActivity.class, open(R.id.camera_realplay)).setup();
        idle(1000);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The code input is found by searching the dialog's decor view.
        editText(ask.getWindow().getDecorView()).setText("ABCDEX");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // assertNotSame shows that the wrong code replaced the first dialog with a new one.
        assertNotSame(ask, again);
        assertTrue(again.isShowing());
        editText(again.getWindow().getDecorView()).setText("ABCDEF");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("开始播放", toast());
        assertEquals("ABCDEF", DataManager.getManager().getDeviceVerifyCode("C12345678"));
        live.pause().stop().destroy();

        Intent noSerial = new Intent().putExtra("label", "摄像头").putExtra("deviceid", "");
        assertTrue(Robolectric.buildActivity(ControlCameraActivity.class, noSerial).setup().get().isFinishing());
    }

    /**
     * Lists yesterday's eight recordings, plays the first, toggles pause and seeks. Play stops on
     * pause and stop, and resumes on start. A cameraIndex the device lacks closes the screen.
     */
    @Test
    public void playbackListsTheDayAndPlaysPausesSeeksAndStops() throws Exception {
        code("ABCDEF");
        Intent intent = open(R.id.camera_playback);
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlaybackActivity> play = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        final PlaybackActivity a = play.get();
        final ListView list = (ListView) a.findViewById(R.id.ezviz_playback_recordfiles_layout_bottom_listview);
        TestSupport.waitFor("today's list", () -> a.findViewById(R.id.ezviz_playback_layout_loading).getVisibility() != View.VISIBLE);

        // Yesterday is over, so the camera has all its recordings of that day.
        Calendar day = Calendar.getInstance();
        // Calendar.add moves across month and year borders, so the picker gets a valid date even
        // on the first of a month.
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The date picker is opened by calling the menu handler with a menu item carrying the date
        // id.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.ezviz_playback_date_menu_item));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("yesterday's list", () -> list.getAdapter().getCount() == 8);
        String label = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ezviz_playback_recordfiles_item_label)).getText().toString();
        // Passing label as the message shows the actual text if the pattern fails. Each item's
        // span lies within the first hour.
        assertTrue(label, label.matches("00:\\d\\d:00-00:\\d\\d:00"));

        list.performItemClick(null, 0, 0);
        idle(1000);
        assertEquals("开始播放", toast());
        View playButton = a.findViewById(R.id.ezviz_playback_layout_bottom_play);
        assertEquals(R.drawable.ezviz_pause, icon(playButton));
        tap(playButton);
        assertEquals(R.drawable.ezviz_play, icon(playButton));
        tap(playButton);
        assertEquals(R.drawable.ezviz_pause, icon(playButton));

        SeekBar seek = (SeekBar) a.findViewById(R.id.ezviz_playback_seekbar);
        seek.setProgress(600);
        // setProgress alone does not seek, so onStopTrackingTouch is called as the end of a drag
        // would be. The progress must then lie between 600 and 609, since play moves it on
        // slightly.
        a.onStopTrackingTouch(seek);
        idle(500);
        TestSupport.waitFor("the play clock", () -> a.getTitle().toString().startsWith("录像回放-"));
        assertTrue(seek.getProgress() >= 600 && seek.getProgress() < 610);

        // Pause and stop end play, set the play icon and disable the seek bar; start and resume
        // bring back the pause icon.
        play.pause().stop();
        idle(100);
        assertEquals("已停止播放", toast());
        assertEquals(R.drawable.ezviz_play, icon(playButton));
        assertFalse(seek.isEnabled());
        play.start().resume();
        idle(1000);
        assertEquals(R.drawable.ezviz_pause, icon(playButton));
        play.pause().stop();
        idle(100);
        play.destroy();
        // A camera the device does not have closes the screen at once.
        assertTrue(Robolectric.buildActivity(PlaybackActivity.class, intent.putExtra("cameraIndex", 5)).create().get().isFinishing());
    }
}
