/*
 * Robolectric tests that drive the video-unlock flow through StartActivity. Each test opens a
 * video file, inspects and clicks views in the latest dialog by resource name, and checks
 * preferences, started Intents, the clipboard, toasts and PlayConfig.mUserKey. Videos are
 * temporary files whose first line is the header MediaWrapperImpl parses: an online=1 header is
 * expected to open the registration dialog (butt_line_*), and any other header the password dialog
 * (ed_vgf_*). The LicenceServer that prepare starts always refuses, so accepted answers are fed to
 * PlayUtils.processData directly through answer.
 */
package org.videolan.vlc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.videolan.vlc.StartRun.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.medialibrary.media.MediaWrapperImpl;
import org.videolan.vlc.gui.video.PlayUtils;
import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.videolan.vlc.media.LineVerVideo;
import org.videolan.vlc.util.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalDate;

import licenceserver.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class PlayUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /**
     * The header goes on the first line, as MediaWrapperImpl reads it: video("a.mp4", "group=G7")
     * writes "group=G7\nvideo". An empty header gives an empty first line, which sets no keys.
     */
    File video(String name, String header) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.writeString(file.toPath(), header + "\nvideo");
        return file;
    }

    static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Text and colour are checked together because the dialogs report errors by writing the
     * message into a field in red, e.g. an empty password turns ed_vgf_password into "密码不可以为空" in
     * Color.RED.
     */
    static void assertShows(String id, String text, int color) {
        assertEquals(text, text(id));
        assertEquals(color, ((TextView) view(id)).getCurrentTextColor());
    }

    /**
     * Reads the same "config" preferences the app uses; null means the key was never saved or has
     * been removed.
     */
    static String pref(String key) {
        return SharedPreferencesUtils.getInstant(app).getString(app, key, null);
    }

    static void save(String key, String value) {
        SharedPreferencesUtils.getInstant(app).putString(app, key, value);
    }

    /**
     * A saved phone number and business id make an online video go to the server as soon as it
     * opens, without waiting for input.
     */
    static void saveRegistration() {
        save("phoneNumber", "13800001111");
        save("business_id", "B01");
    }

    /**
     * Idling after the click lets dialogs, started activities and any server round trip settle
     * before the assertions run.
     */
    static void click(String id) {
        view(id).performClick();
        idle();
    }

    /**
     * Takes the next Intent from Robolectric's queue of started activities; each call consumes
     * one, and null means nothing was started.
     */
    static Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The saved password is looked up under the video's title, its file name without the
     * extension, so "a" for a.mp4. The trial button shows only when the header has trial=1.
     */
    @Test
    public void passwordDialogShowsIdsSavedPasswordAndTrialOnlyForTrialVideos() throws Exception {
        save("a", "secret");
        open(video("a.mp4", "group=G7&trial=1"));
        assertShows("ed_vgf_hardwareid", PlayConfig.getDeviceID(app), Color.BLACK);
        assertShows("ed_vgf_groupid", "G7", Color.BLACK);
        assertEquals("secret", text("ed_vgf_password"));
        assertEquals(View.VISIBLE, view("butt_vgf_trysee").getVisibility());
        // Opening a second video gives a newer latest dialog, so view() now reads the one for
        // b.mp4.
        open(video("b.mp4", "group=G7"));
        assertEquals(View.GONE, view("butt_vgf_trysee").getVisibility());
    }

    /**
     * "123" is refused because MediaWrapperImpl's key check turns down every key. A refused
     * password must start nothing and must not be stored under the title key "a".
     */
    @Test
    public void playRefusesEmptyAndWrongPasswords() throws Exception {
        open(video("a.mp4", "group=G7"));
        click("butt_vgf_play");
        assertShows("ed_vgf_password", "密码不可以为空", Color.RED);
        ((TextView) view("ed_vgf_password")).setText("123");
        click("butt_vgf_play");
        assertShows("ed_vgf_password", "密码不正确,请重新输入", Color.RED);
        assertNull(started());
        assertNull(pref("a"));
    }

    @Test
    public void trialStartsThePlayerFromEitherDialog() throws Exception {
        // One pass per dialog: trial=1 alone gives the password dialog, and with online=1 it gives
        // the registration dialog. Both must start VideoPlayerActivity with fromStart true and the
        // key "playbytrialmodel", which also lands in PlayConfig.mUserKey.
        for (String header : new String[] {"trial=1", "online=1&trial=1"}) {
            File file = video("a.mp4", header);
            open(file);
            click(header.startsWith("online") ? "butt_line_trysee" : "butt_vgf_trysee");
            Intent intent = started();
            assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Uri.fromFile(file), intent.getData());
            assertTrue(intent.getBooleanExtra("fromStart", false));
            assertEquals("playbytrialmodel", intent.getStringExtra("key"));
            assertEquals("playbytrialmodel", PlayConfig.mUserKey);
        }
    }

    /**
     * Each dialog has its own cancel button; whether it closed is checked on the latest dialog.
     */
    @Test
    public void cancelClosesEitherDialog() throws Exception {
        open(video("a.mp4", ""));
        click("butt_vgf_cancel");
        assertFalse(dialog().isShowing());
        open(video("b.mp4", "online=1"));
        click("butt_line_cancel");
        assertFalse(dialog().isShowing());
    }

    /**
     * The clipboard gets the device id and the group joined by a colon, e.g. "<ANDROID_ID>:G7".
     */
    @Test
    public void copyPutsDeviceAndGroupOnTheClipboard() throws Exception {
        open(video("a.mp4", "group=G7"));
        click("butt_vgf_copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PlayConfig.getDeviceID(app) + ":G7", clipboard.getText().toString());
    }

    /**
     * With no com.tencent.mm launcher known, send starts an SMS intent whose sms_body puts a
     * prefix before the same device:group text. After the package manager learns that launcher
     * activity and its MAIN/LAUNCHER filter, the next send starts it instead.
     */
    @Test
    public void sendOpensWechatElseAnSms() throws Exception {
        open(video("a.mp4", "group=G7"));
        click("button_send");
        assertEquals("硬件序列号和分组编号为:" + PlayConfig.getDeviceID(app) + ":G7", started().getStringExtra("sms_body"));
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        click("button_send");
        assertEquals(wechat, started().getComponent());
    }

    /**
     * Empty fields are refused before any request is made. Filled fields go to the local server,
     * whose code 201 is shown as "用户名不存在" rather than its own result text, and closing the result
     * leaves no registration saved.
     */
    @Test
    public void registrationDialogAsksTheServerWhichRefusesAnUnknownUser() throws Exception {
        open(video("a.mp4", "online=1"));
        click("butt_line_play");
        assertShows("title", "注册码或服务器ID不可以为空", Color.RED);
        ((TextView) view("ed_line_password")).setText("13800001111");
        ((TextView) view("ed_business_id")).setText("B01");
        click("butt_line_play");
        assertEquals("用户名不存在", text("tv_showresult"));
        click("button_showresult");
        assertFalse(dialog().isShowing());
        assertNull(pref("phoneNumber"));
    }

    /**
     * A saved registration is sent on open with query order reg_code, device_code, group_id,
     * shop_name (the title, "shop"), business_id, curr_date (today's date). The refusal clears
     * both saved values and leaves the registration dialog open with an empty field.
     */
    @Test
    public void savedRegistrationIsSentAtOnceAndClearedWhenRefused() throws Exception {
        saveRegistration();
        open(video("shop.mp4", "group=G7&online=1"));
        assertEquals("reg_code=13800001111&device_code=" + PlayConfig.getDeviceID(app) + "&group_id=G7&shop_name=shop"
                + "&business_id=B01&curr_date=" + LocalDate.now(), LicenceServer.lastQuery);
        assertNull(pref("phoneNumber"));
        assertNull(pref("business_id"));
        assertTrue(dialog().isShowing());
        assertEquals("", text("ed_line_password"));
    }

    @Test
    public void failedRequestClosesTheLoadingDialogAndNoNetworkIsToasted() throws Exception {
        saveRegistration();
        // The socket binds a free port and is closed when the try ends, so the proxy then points
        // at a dead port and the request fails to connect; prepare in setUp resets the port for
        // the next test.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        open(video("a.mp4", "online=1"));
        // After a failed request the loading dialog is hidden and the saved registration is kept;
        // with no active network the app shows a toast instead.
        assertFalse(PlayUtils.loadingDialog.isShowing());
        assertEquals("13800001111", pref("phoneNumber"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(video("b.mp4", "online=1"));
        assertEquals("无法正常连接服务器，请确认网络连接正常", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Skips the network: it shows the loading dialog as a real request would, then hands a
     * Gson-parsed answer straight to processData with the fixed registration. This lets the tests
     * cover codes the local server never sends.
     */
    static void answer(String json, Activity activity, File file) {
        PlayUtils.showAlertDialog(activity);
        PlayUtils.processData(new Gson().fromJson(json, LineVerVideo.class), "13800001111", "B01",
                new MediaWrapperImpl(Uri.fromFile(file)), activity, Uri.fromFile(file), file.getName(), false, -1, true);
        idle();
    }

    /**
     * Code 200 with play_key k1 saves the registration, starts the player with k1 (also stored in
     * mUserKey) and finishes the opening activity. The trial header matters here: the next test's
     * non-trial file fails the key check with the same answer.
     */
    @Test
    public void acceptedAnswerOnATrialVideoSavesTheRegistrationAndPlays() throws Exception {
        File file = video("a.mp4", "online=1&trial=1");
        Activity activity = open(file);
        answer("{\"code\":\"200\",\"play_key\":\"k1\"}", activity, file);
        assertEquals("13800001111", pref("phoneNumber"));
        assertEquals("B01", pref("business_id"));
        Intent intent = started();
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals("k1", intent.getStringExtra("key"));
        assertEquals("k1", PlayConfig.mUserKey);
        assertTrue(activity.isFinishing());
    }

    /**
     * Traced in order. 200 on a non-trial video meets checkDecryptKey, which refuses, so "密码不正确"
     * shows and nothing starts. 212 shows the server's result and 300 a fixed message, and both
     * keep the registration. 207 shows its result and clears the registration. 204 clears it again
     * and empties the registration field.
     */
    @Test
    public void otherAnswersMeetTheKeyCheckClearTheRegistrationOrShowTheResult() throws Exception {
        saveRegistration();
        File file = video("a.mp4", "group=G7");
        Activity activity = open(file);
        answer("{\"code\":\"200\",\"play_key\":\"k1\"}", activity, file);
        assertEquals("密码不正确", text("tv_showresult"));
        assertNull(started());
        assertEquals("13800001111", pref("phoneNumber"));
        answer("{\"code\":\"212\",\"result\":\"设备已满\"}", activity, file);
        assertEquals("设备已满", text("tv_showresult"));
        answer("{\"code\":\"300\"}", activity, file);
        assertEquals("您只能在pc端播放", text("tv_showresult"));
        assertEquals("13800001111", pref("phoneNumber"));
        answer("{\"code\":\"207\",\"result\":\"已过期\"}", activity, file);
        assertEquals("已过期", text("tv_showresult"));
        assertNull(pref("phoneNumber"));
        saveRegistration();
        answer("{\"code\":\"204\"}", activity, file);
        assertNull(pref("business_id"));
        assertEquals("", text("ed_line_password"));
    }

    /**
     * The dialogs are opened with the Application instead of an Activity, and both the loading
     * dialog and the registration dialog must attach to the last resumed Activity. getBaseContext
     * unwraps the themed ContextWrapper that each Dialog builds around its context.
     */
    @Test
    public void calledWithTheApplicationTheDialogsOpenOnTheLastResumedActivity() throws Exception {
        Activity activity = open(video("a.mp4", ""));
        saveRegistration();
        PlayUtils.showPasswordDialog(app, Uri.fromFile(video("b.mp4", "online=1")), "b.mp4", false, -1, true);
        assertSame(activity, ((ContextWrapper) PlayUtils.loadingDialog.getContext()).getBaseContext());
        // Idling lets the refused request come back before the registration dialog is checked.
        idle();
        assertEquals("", text("ed_line_password"));
        assertSame(activity, ((ContextWrapper) dialog().getContext()).getBaseContext());
    }
}
