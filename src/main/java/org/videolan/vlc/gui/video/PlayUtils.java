/*
 * Gets the decryption key for a protected video and then starts VideoPlayerActivity.
 * showPasswordDialog picks one of three paths. With a registration code and branch id already
 * saved, it shows a loading dialog and checks online through getDataFromServer. With neither
 * saved, it asks for both with showDialogRegCode. Otherwise it shows an offline password dialog
 * that checks the password against the device ID. getDataFromServer sends an OkGo request and
 * passes the parsed LineVerVideo to processData, which switches on the returned code to start
 * playback, show a message, or save or clear the stored credentials. Every member is static and
 * the methods share the mutable fields, so showPasswordDialog must run first: it sets activity and
 * the spPhoneNumber and spbusiness_id values the later methods read.
 */
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import org.videolan.medialibrary.interfaces.media.MediaWrapper;
import org.videolan.medialibrary.media.MediaWrapperImpl;
import org.videolan.vlc.PlayConfig;
import org.videolan.vlc.R;
import org.videolan.vlc.gui.dialogs.LoadingDialog;
import org.videolan.vlc.media.LineVerVideo;
import org.videolan.vlc.util.HttpUtils;
import org.videolan.vlc.util.MyActivityManager;
import org.videolan.vlc.util.NetworkUtils;
import org.videolan.vlc.util.SharedPreferencesUtils;
import org.videolan.vlc.util.TimeUtil;
import org.videolan.vlc.util.ToastUtil;

public class PlayUtils {

    public static String TAG = "PlayUtils";
    /**
     * Set by showPasswordDialog. Every dialog in this class is built on this activity, and
     * processData finishes it after launching the player when isWaiBu is true.
     */
    public static Activity activity;

    public static EditText password;
    public static boolean isThree;
    public static boolean onlineVerify;
    /**
     * Loaded from the SharedPreferences keys "phoneNumber" and "business_id", where null means
     * nothing is saved. The add and remove helpers test these in-memory copies, not the stored
     * values. processData's case "200" overwrites them.
     */
    public static String spPhoneNumber,spbusiness_id;
    public static String desName;
    /**
     * Holds the most recent server response parsed by getDataFromServer.
     */
    public static LineVerVideo lineVerVideo;
    /**
     * Created by showAlertDialog and dismissed by the request callbacks and by processData, so it
     * always refers to the most recently shown loading dialog.
     */
    public static LoadingDialog loadingDialog;
    public static EditText edPlayKey,ed_business_id;
    public static TextView linetitle;
    /**
     * Starts as "1" and is replaced with the server's watermark value on every response that
     * reaches processData.
     */
    public static String watermark = "1";

    /**
     * fromStart and openedPosition are passed unchanged to VideoPlayerActivity.finalstart. isWaiBu
     * travels through the online path to processData, where true also finishes the current
     * activity after playback starts.
     */
    public static void showPasswordDialog(Context context, Uri uri, String title, boolean fromStart, int openedPosition, boolean isWaiBu) {


        Log.i("获取到的机器吗", PlayConfig.getDeviceID(context.getApplicationContext()));
        // A null uri returns before any shared field changes, so no dialog appears and the earlier
        // state stays as it was.
        if(uri==null)
            return;
        MediaWrapper video = new MediaWrapperImpl(uri);
        // onlineVerify comes from the media wrapper and selects between the server check and the
        // offline password dialog below.
        onlineVerify = video.onlineVerify();
        spPhoneNumber = SharedPreferencesUtils.getInstant(context.getApplicationContext())
                .getString(context.getApplicationContext(), "phoneNumber", null);
        spbusiness_id = SharedPreferencesUtils.getInstant(context.getApplicationContext())
                .getString(context.getApplicationContext(), "business_id", null);


        // An Application context cannot host dialogs, so the foreground activity from
        // MyActivityManager is used. Any other Context is cast directly, which throws
        // ClassCastException if it is not an Activity.
        if (context instanceof Application) {
            activity = MyActivityManager.getInstance().getCurrentActivity();
        } else {
            activity = (Activity) context;
        }
        video.isTrialVersionVideo();
        // 在线校验视频: 已保存注册码和分支编号时直接到服务器校验
        if (onlineVerify && spPhoneNumber != null && spbusiness_id != null) {
            showAlertDialog(context);
            String devID = PlayConfig.getDeviceID(context);
            getDataFromServer(spPhoneNumber, spbusiness_id, devID, video, context, uri, title, fromStart, openedPosition, isWaiBu);
        } else if (onlineVerify && spPhoneNumber == null && spbusiness_id == null) {
            showDialogRegCode(video, context, uri, title, fromStart, openedPosition, isWaiBu);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.passworddialog, null);
            builder.setView(view);

            final Dialog dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.mystyledialog);
            dialog.show();

            password = view.findViewById(R.id.ed_vgf_password);
            final EditText hardWareID = view.findViewById(R.id.ed_vgf_hardwareid);
            final EditText groupID = view.findViewById(R.id.ed_vgf_groupid);
            Button trysee = view.findViewById(R.id.butt_vgf_trysee);
            Button playButton = view.findViewById(R.id.butt_vgf_play);
            Button cancelButton = view.findViewById(R.id.butt_vgf_cancel);
            Button copyButton = view.findViewById(R.id.butt_vgf_copy);
            Button sendButton = view.findViewById(R.id.button_send);

            // The saved password is looked up with the video title as the preference key, so all
            // videos with the same title share one saved password.
            String passwordString = SharedPreferencesUtils.getInstant(context.getApplicationContext()).getString(context.getApplicationContext(), video.getTitle(), null);

            //如果保存过密码,直接填入
            if (passwordString != null) {
                password.setText(passwordString);
            }

            // 试看视频显示试看按钮
            if (video.isTrialVersionVideo()) {
                trysee.setVisibility(View.VISIBLE);
            }
            // Shows the device ID and group ID so the user can copy or send them to obtain a
            // password for this device.
            String deviceID = PlayConfig.getDeviceID(context.getApplicationContext());
            String groupId = video.getGroupID();
            hardWareID.setText(deviceID);
            hardWareID.setTextColor(Color.BLACK);
            groupID.setText(groupId);
            groupID.setTextColor(Color.BLACK);

            // 取消
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // 试用模式 注意不会保存密码
            trysee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String deviceID = PlayConfig.getDeviceID(context.getApplicationContext());
                    // Trial playback uses the fixed key "playbytrialmodel" and forces fromStart to
                    // true, ignoring the caller's value. Nothing is saved to preferences.
                    PlayConfig.mUserKey = "playbytrialmodel";
                    video.removeFlags(8);
                    VideoPlayerActivity.Companion.finalstart(context, uri, title, true, openedPosition, "playbytrialmodel", deviceID);
                }
            });

            // 播放 用机器码校验密码
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String passwordStr = password.getText().toString().trim();
                    if (TextUtils.isEmpty(passwordStr)) {

                        password.setText("密码不可以为空");
                        password.setTextColor(Color.RED);
                        return;
                    }

                    //全局变量设置
                    PlayConfig.mUserKey = passwordStr;

                    String deviceID = PlayConfig.getDeviceID(context.getApplicationContext());
                    // The password is validated against this device's ID. Only after a successful
                    // check is playback started and the password stored under the video title, so
                    // the next dialog pre-fills it.
                    if (video.checkDecryptKey(deviceID, passwordStr)) {
                        dialog.dismiss();
                        video.removeFlags(8);
                        VideoPlayerActivity.Companion.finalstart(context, uri, title, fromStart, openedPosition, passwordStr, deviceID);
                        // 保存密码，设置密码
                        SharedPreferencesUtils.getInstant(context.getApplicationContext())
                                .putString(context.getApplicationContext(), video.getTitle(), passwordStr);
                    } else {
                        password.setText("密码不正确,请重新输入");
                        password.setTextColor(Color.RED);
                    }

                }
            });

            // 复制 把机器码和组复制到剪切板
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Joins the two fields with a colon, for example device "A1B2" and group "7"
                    // give "A1B2:7".
                    String cmbText = hardWareID.getText().toString().trim() + ":" +
                            groupID.getText().toString().trim();
                    cmb.setText(cmbText);
                }
            });


            // 打开微信,未安装时发短信
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 硬件序列号
                    String hardWareId = hardWareID.getText().toString().trim();
                    String groupId = groupID.getText().toString().trim();
                    boolean wechatInstalled = false;
                    // getApplicationInfo throws NameNotFoundException when package com.tencent.mm
                    // is absent, and that exception is the only signal used to choose the
                    // fallback.
                    try {
                        context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES);
                        wechatInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        wechatInstalled = false;
                    }
                    if (wechatInstalled) {
                        // This only launches that app and passes it no data, so the user must
                        // paste the copied IDs themselves.
                        Intent wechatIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        context.startActivity(wechatIntent);
                    } else {
                        // The fallback opens an SMS composer with the body pre-filled as the
                        // prefix text followed by "hardwareId:groupId".
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        String smsBody = "硬件序列号和分组编号为:" + hardWareId + ":" + groupId;
                        smsIntent.putExtra("sms_body", smsBody);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        context.startActivity(smsIntent);
                    }


                }
            });
        }

    }


    /**
     * The context parameter is not used: the dialog is built on the shared activity and stored in
     * loadingDialog so the callbacks can dismiss it.
     */
    public static void showAlertDialog(Context context) {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }

    // 用注册码和分支编号到服务器校验,获取解码Key
    public static void getDataFromServer(String phoneNumber, String business_id, String deviceID, MediaWrapper video, Context context,
                                         Uri uri, String title, boolean fromStart, int openedPosition, boolean isWaiBu) {
        // 网络校验
        boolean netVali = NetworkUtils.getNetIsVali(context);
        // Without a usable network no request is sent and only a toast is shown.
        if (netVali) {
            String groupId = video.getGroupID();
            String groupTitle = video.getTitle();// 商户名
            // The group ID and title are read from the video, and the date from
            // TimeUtil.getYearDay; all six values become query parameters of the GET request.
            String curr_date = TimeUtil.getYearDay();
            HttpParams httpParams = new HttpParams();
            httpParams.put("reg_code", phoneNumber);//手机号
            httpParams.put("device_code", deviceID);//设备码
            httpParams.put("group_id", groupId);//组编码
            httpParams.put("shop_name", groupTitle);//商户名称
            httpParams.put("business_id", business_id);//分支编号
            httpParams.put("curr_date", curr_date);//当前时间

            HttpUtils.instance(context.getApplicationContext());
            String url = "http://reg.example/official/player/v1/phoneplayer/index.php";
            OkGo.get(url).params(httpParams).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    loadingDialog.dismiss();
                    // The response body is parsed with Gson into LineVerVideo, kept in the shared
                    // field, and passed on with every original argument so processData can start
                    // playback itself.
                    lineVerVideo = new Gson().fromJson(s, LineVerVideo.class);
                    processData(lineVerVideo, phoneNumber, business_id, video, context, uri, title, fromStart, openedPosition, isWaiBu);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // On a failed request only the loading dialog is dismissed; no message is
                    // shown and no credentials change.
                    super.onError(call, response, e);
                    loadingDialog.dismiss();
                }

            });

        } else {
            ToastUtil.showToast(context,"无法正常连接服务器，请确认网络连接正常");
        }
    }

    // 处理服务器返回的校验结果
    public static void processData(LineVerVideo lineVerVideo, String phoneNumber, String business_id, MediaWrapper video, Context context,
                                   Uri uri, String title, boolean fromStart, int openedPosition, boolean isWaiBu) {

        // The server's code is a String and selects the branch below. playKey is used only in the
        // "200" case, and the result text is shown as the message for most other codes.
        String code = lineVerVideo.getCode();
        String playKey = lineVerVideo.getPlay_key();
        String desName = lineVerVideo.getResult();
        watermark = lineVerVideo.getWatermark();
        // This constant takes the place of the device ID as the first argument to checkDecryptKey
        // for keys that come from the server.
        final String jiTuo = "b80980f702402a0ab";
        loadingDialog.dismiss();
        // The switch is on a String, so a response without a code field leaves code null and the
        // switch throws NullPointerException.
        switch (code) {
            case "200":
                //全局变量
                PlayConfig.mUserKey = playKey;
                // For a trial video the server key is installed without checking the result of
                // checkDecryptKey. A non-trial video must pass the check before it plays.
                if (video.isTrialVersionVideo()) {
                    // Saves the entered credentials only if none were loaded before, so the first
                    // successful login on this device is the one that persists.
                    addPhoneNumber(phoneNumber, business_id, context);
                    //这样就把密码设置成功了
                    video.checkDecryptKey(jiTuo, playKey);
                    // 去掉试用标记
                    video.removeFlags(8);

                    // Both branches start the player with an empty device ID. External launches
                    // also finish the current activity.
                    if (isWaiBu) {
                        VideoPlayerActivity.Companion.finalstart(context, uri, title, fromStart, openedPosition, playKey, "");
                        activity.finish();
                    } else {
                        VideoPlayerActivity.Companion.finalstart(context, uri, title, fromStart, openedPosition, playKey, "");
                    }

                } else {
                    if (video.checkDecryptKey(jiTuo, playKey)) {
                        addPhoneNumber(phoneNumber, business_id, context);
                        //能到这 说明校验成功了
                        //设置为该视频的密钥
                        video.checkDecryptKey(jiTuo, playKey);
                        // 去掉试用标记
                        video.removeFlags(8);

                        if (isWaiBu) {
                            VideoPlayerActivity.Companion.finalstart(context, uri, title, fromStart, openedPosition, playKey, "");
                            activity.finish();
                        } else {
                            VideoPlayerActivity.Companion.finalstart(context, uri, title, fromStart, openedPosition, playKey, "");
                        }

                    } else {
                        // A rejected key shows this message and saves no credentials, but the
                        // in-memory values below are still replaced.
                        showResultDialog("密码不正确");
                    }
                }
                // Updating the in-memory copies changes later add and remove calls. For example,
                // after a success here, addPhoneNumber skips saving until showPasswordDialog
                // reloads the values from preferences.
                spPhoneNumber = phoneNumber;
                spbusiness_id = business_id;
                break;


            // If credentials were saved, this clears them and reopens the registration dialog so
            // new ones can be entered. With nothing saved it only shows a message.
            case "201":
                //不存在
                if (spPhoneNumber != null && spbusiness_id != null) {
                    SharedPreferencesUtils.getInstant(context.getApplicationContext())
                            .putString(context.getApplicationContext(), "phoneNumber", null);
                    SharedPreferencesUtils.getInstant(context.getApplicationContext())
                            .putString(context.getApplicationContext(), "business_id", null);
                    showDialogRegCode(video, context, uri, title, fromStart, openedPosition, isWaiBu);
                } else {
                    showResultDialog("用户名不存在");
                }

                break;
            case "202":
                showResultDialog(desName);
                break;
            case "203":
                showResultDialog(desName);
                break;
            // Opens the registration dialog, then clears the stored credentials if both in-memory
            // values are set. No server message is shown for this code.
            case "204":
                showDialogRegCode(video, context, uri, title, fromStart, openedPosition, isWaiBu);
                removePhoneNumber(context);
                break;
            case "205":
                showResultDialog(desName);
                break;
            // Codes "206" to "208" clear the saved credentials and show the server's message.
            case "206":
                removePhoneNumber(desName,context);
                break;
            case "207":
                removePhoneNumber(desName,context);
                break;
            case "208":
                removePhoneNumber(desName,context);
                break;
            case "209":
                showResultDialog(desName);
                break;
            case "210":
                showResultDialog(desName);
                break;
            case "211":
                showResultDialog(desName);
                break;
            case "212":
                showResultDialog(desName);
                break;
            case "213":
                showResultDialog(desName);
                break;
            case "214":
                showResultDialog(desName);
                break;
            case "215":
                showResultDialog(desName);
                break;
            case "216":
                showResultDialog(desName);
                break;
            // Any code not listed, including values above "216", shows this fixed message.
            default:
                showResultDialog("您只能在pc端播放");
        }

    }


    /**
     * Clears both stored keys only when both in-memory values are non-null, and always shows
     * desName. The static fields keep their values, so within the same process the credentials
     * still count as present.
     */
    public static void removePhoneNumber(String desName, Context context) {
        if (spPhoneNumber != null && spbusiness_id != null) {
            SharedPreferencesUtils.getInstant(context.getApplicationContext())
                    .putString(context.getApplicationContext(), "phoneNumber", null);
            SharedPreferencesUtils.getInstant(context.getApplicationContext())
                    .putString(context.getApplicationContext(), "business_id", null);
        }
        showResultDialog(desName);
    }
    /**
     * Same clearing rule as the overload above, but without a message, for callers that open
     * another dialog themselves.
     */
    public static void removePhoneNumber(Context context) {
        if (spPhoneNumber != null && spbusiness_id != null) {
            SharedPreferencesUtils.getInstant(context.getApplicationContext())
                    .putString(context.getApplicationContext(), "phoneNumber", null);
            SharedPreferencesUtils.getInstant(context.getApplicationContext())
                    .putString(context.getApplicationContext(), "business_id", null);
        }
    }

    // 添加手机号和分支编号并保存
    public static void addPhoneNumber(String phoneNumber, String business_id, Context context) {
        // Saves only when neither value is loaded. If only one was loaded, nothing is saved.
        if (spPhoneNumber == null && spbusiness_id == null) {
            SharedPreferencesUtils.getInstant(context.getApplicationContext())
                    .putString(context.getApplicationContext(), "phoneNumber", phoneNumber);
            SharedPreferencesUtils.getInstant(context.getApplicationContext())
                    .putString(context.getApplicationContext(), "business_id", business_id);
        }
    }

    /**
     * No dialog is attached to an activity that is already finishing; the message is dropped
     * instead.
     */
    public static void showResultDialog(String desName) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.line_show_result_dialog, null);
        builder.setView(view);

        final Dialog resultDialog = builder.create();
        resultDialog.show();

        TextView tv_desc = view.findViewById(R.id.tv_showresult);
        Button button = view.findViewById(R.id.button_showresult);
        tv_desc.setText(desName);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
    }

    //输入注册码和分支编号的对话框
    public static void showDialogRegCode(MediaWrapper video, Context context,
                                         Uri uri, String title, boolean fromStart, int openedPosition, boolean isWaiBu) {

        // The dialog is built on the shared activity, so showPasswordDialog must have set it
        // first. Its input views are stored in static fields that the play handler reads.
        View view = LayoutInflater.from(activity).inflate(R.layout.password_line_dialog, null);
        final AlertDialog dlg = new AlertDialog.Builder(activity).setView(view).create();

        // 不可通过返回键取消
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyledialog);
        dlg.show();
        edPlayKey = view.findViewById(R.id.ed_line_password);
        ed_business_id = view.findViewById(R.id.ed_business_id);
        linetitle = view.findViewById(R.id.title);
        Button tryButton = view.findViewById(R.id.butt_line_trysee);
        Button playButton = view.findViewById(R.id.butt_line_play);
        Button cancelButton = view.findViewById(R.id.butt_line_cancel);

        // 试看视频显示试看按钮
        if (video.isTrialVersionVideo()) {
            tryButton.setVisibility(View.VISIBLE);
        }

        // 试用模式 注意不会保存密码
        tryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like the offline trial button, this uses the fixed trial key and forces playback
                // from the start. It also installs that key through checkDecryptKey with the same
                // constant used in processData.
                PlayConfig.mUserKey = "playbytrialmodel";
                // 去掉试用标记
                video.removeFlags(8);
                video.checkDecryptKey("b80980f702402a0ab", "playbytrialmodel");
                VideoPlayerActivity.Companion.finalstart(context, uri, title, true, openedPosition, "playbytrialmodel", "");
                dlg.dismiss();

            }
        });

        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // 确定 密码
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyString = edPlayKey.getText().toString().trim();
                String businessId = ed_business_id.getText().toString().trim();//分支编号

                // Both fields are required. The error is written into the dialog title, and the
                // dialog stays open for correction.
                if (TextUtils.isEmpty(keyString) || TextUtils.isEmpty(businessId)) {

                    linetitle.setText("注册码或服务器ID不可以为空");
                    linetitle.setTextColor(Color.RED);
                    return;
                }

                String deviceID = PlayConfig.getDeviceID(context.getApplicationContext());
                // The entered code is sent as reg_code. If the server accepts it, processData
                // passes it to addPhoneNumber so later launches can skip this dialog.
                getDataFromServer(keyString, businessId, deviceID, video, context, uri, title, fromStart, openedPosition, isWaiBu);
                // The request is asynchronous, so this dialog is closed and the loading dialog is
                // created right after the request starts; the response callbacks later dismiss
                // whatever loadingDialog holds.
                dlg.dismiss();
                // 弹出一个等待的对话框loading
                showAlertDialog(context);
            }
        });
    }


}
