/*
 * Shows a full-width dialog window, anchored to the bottom of the screen, where holding the speak
 * button records audio through an AudioRecordHandler and releasing it ends the recording. A press
 * inside the speak button's bounds starts the recorder on its own thread. It also starts a timer
 * thread that posts the elapsed time to a main-thread Handler every 50 ms, while dragging over the
 * cancel view shows a hint. On release, the file is deleted if the finger is over the cancel view
 * or the recording is under 2000 ms. Otherwise the path, a success flag and the duration are
 * returned with result code 1. If the recorder reports its time limit first, the SpeexCallback
 * returns the file with the maximum duration and closes the dialog.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.hardware.speex.handler.AudioRecordHandler;
import cc.zuv.android.wspace.hardware.speex.handler.SpeexCallback;

import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverChatVoiceDialogActivity extends UViewRenderActivity implements
        MyKidConfig {
    private static final Logger logger = LoggerFactory
            .getLogger(DiscoverChatVoiceDialogActivity.class);
    private MyKidApplication m_application;
    private ImageView iv_keyboard;
    private ImageView iv_speak;
    private ImageView iv_cancle;
    private TextView tv_time;
    private TextView tv_cancle_tip;
    /**
     * Only the keyboard button is registered with this listener, so any other id falls through.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_keyboard:
                    proc_keyboard();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * isRecording is read by the timer thread and cleared on release or at the time limit;
     * elapsedTime is reset by a press and then written only by that thread.
     */
    private volatile boolean isRecording = false;
    private volatile long elapsedTime = 0;

    /**
     * Path of the current recording; it stays set after the recorder stops so the release handler
     * or the limit callback can still delete or return the file.
     */
    private String fileName = "";

    /**
     * Recorder for the press in progress; it is null before the first press and after a stop.
     */
    private AudioRecordHandler record = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_chat_voice);
        initView();
        // m_application is only read in onTouchEvent, so assigning it after initView is enough.
        m_application = (MyKidApplication) getApplication();
    }

    private void initView() {
        iv_keyboard = (ImageView) findViewById(R.id.iv_keyboard);
        iv_speak = (ImageView) findViewById(R.id.iv_speak);
        iv_cancle = (ImageView) findViewById(R.id.tv_cancle);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_cancle_tip = (TextView) findViewById(R.id.tv_cancle_tip);
        iv_keyboard.setOnClickListener(listener);
        // Returns false so the listener does not consume the touch; the hold-to-record logic lives
        // in the activity's onTouchEvent, which tests coordinates against this view's bounds.
        iv_speak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return false;
            }
        });
        iv_cancle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return false;
            }
        });
    }

    /**
     * Finishes with result code 1 and no data intent, unlike a sent recording, which uses the same
     * code but carries fileName.
     */
    private void proc_keyboard() {
        setResult(1);
        finish();
    }

    /**
     * Marks the handler as recording before its run method starts on a new thread, so the flag is
     * already true when recording begins.
     */
    public void recordStart(AudioRecordHandler record, String fileName) {
        record.setRecording(true);
        new Thread(record).start();
    }

    /**
     * Stopping only clears the handler's flag; nothing here waits for the recording thread to end.
     */
    public void recordStop(AudioRecordHandler record) {
        record.setRecording(false);
    }

    /**
     * Once the decor view is attached, its layout params are rewritten so the window spans the
     * full width at the bottom and takes the height of its content.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View v = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v
                .getLayoutParams();
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(v, lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These event coordinates are compared against getLocationInWindow positions, so both
        // sides are window-relative.
        float curr_x = event.getX();
        float curr_y = event.getY();

        // Bounds are read again on every event, so they follow any layout change.
        int[] iv_speak_loac = new int[2];
        iv_speak.getLocationInWindow(iv_speak_loac);
        int speak_x = iv_speak_loac[0];
        int speak_y = iv_speak_loac[1];
        int speak_w = iv_speak.getWidth();
        int speak_h = iv_speak.getHeight();

        int[] tv_cancle_loac = new int[2];
        iv_cancle.getLocationInWindow(tv_cancle_loac);
        int cancle_x = tv_cancle_loac[0];
        int cancle_y = tv_cancle_loac[1];
        int cancle_w = iv_cancle.getWidth();
        int cancle_h = iv_cancle.getHeight();

        // 针对发送语音动作
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The bounds are inclusive: a speak button at x=100 with width 80 accepts any x from
            // 100 to 180.
            if (curr_x >= speak_x && curr_x <= (speak_x + speak_w)
                    && curr_y >= speak_y && curr_y <= (speak_y + speak_h)) {
                // Set before the timer thread starts so that its loop does not exit on the first
                // check.
                isRecording = true;
                elapsedTime = 0;
                fileName = m_application.getUserAudioFilePath();
                record = new AudioRecordHandler(fileName, RECORD_MAX_TIME, callback);
                recordStart(record, fileName);
                iv_cancle.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.VISIBLE);
                // Wall-clock start time; a release 2500 ms after the press gives elapsedTime 2500,
                // which passes the 2000 ms minimum.
                final long startTime = System.currentTimeMillis();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 50 ms until a release or the time limit clears isRecording;
                        // each pass writes elapsedTime and posts the formatted text for tv_time.
                        while (isRecording) {
                            long endTime = System.currentTimeMillis();
                            elapsedTime = endTime - startTime;
                            Message msg = new Message();
                            msg.what = MSG_WHAT_UPDATETIME;
                            msg.obj = DateUtil.formateDate(elapsedTime, "mm:ss");
                            handler.sendMessage(msg);
                            SystemClock.sleep(50);
                        }
                    }
                }).start();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 判断是否到取消区域了，给出文本相应提示
            if (curr_x >= cancle_x && curr_x <= (cancle_x + cancle_w)
                    && curr_y >= cancle_y && curr_y <= (cancle_y + cancle_h)) {
                // The hint only reflects where the finger is now; leaving the cancel area hides it
                // again.
                tv_cancle_tip.setVisibility(View.VISIBLE);
                tv_cancle_tip.setText(R.string.discover_speak_cancle);
            } else {
                tv_cancle_tip.setVisibility(View.GONE);
                tv_cancle_tip.setText("");
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && isRecording) {
            // Only a release that ends a recording counts: one after a down that missed the speak
            // button, or after the time limit sent the voice, is ignored.
            if (record != null) {
                // The null check covers a recorder already dropped by recordTimerLimit.
                recordStop(record);
                record = null;
            }

            // Clearing the flag ends the timer loop and makes any later release a no-op.
            isRecording = false;

            // elapsedTime is the last value written by the timer thread, so it can lag the release
            // by up to about 50 ms.
            logger.info("一共录音了" + elapsedTime + "毫秒");

            tv_time.setText("");
            tv_time.setVisibility(View.GONE);

            tv_cancle_tip.setText("");
            tv_cancle_tip.setVisibility(View.GONE);

            iv_cancle.setVisibility(View.GONE);

            // 判断是否是取消发送
            if (curr_x >= cancle_x && curr_x <= (cancle_x + cancle_w)
                    && curr_y >= cancle_y && curr_y <= (cancle_y + cancle_h)) {
                // On cancel, no result is set and the activity is not finished, so the dialog
                // stays open for another try.
                Toast.makeText(this, "取消了消息发送", Toast.LENGTH_SHORT).show();
                // 删除录音文件，然后返回
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                    logger.info("删除了文件:" + fileName);
                }
            } else if (elapsedTime < 2000) {
                Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
                // 删除录音文件，然后返回
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                    logger.info("删除了文件:" + fileName);
                }
            } else {
                // The caller receives the file path, a success flag and the duration in
                // milliseconds.
                Intent intent = new Intent();
                intent.putExtra("fileName", fileName);
                intent.putExtra("isSuccess", true);
                intent.putExtra("recordTime", elapsedTime);
                setResult(1, intent);
                finish();
            }
        }
        // The event is still passed to the base class after the recording logic runs.
        return super.onTouchEvent(event);
    }

    /**
     * Must differ from TAG_HANDLE_AUTOSEND, which comes from MyKidConfig, because both are case
     * labels in one switch.
     */
    private final int MSG_WHAT_UPDATETIME = 1;

    /**
     * Created with the activity, so messages run on its thread; this lets the timer thread update
     * tv_time safely.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_UPDATETIME:
                    String str_time = (String) msg.obj;
                    tv_time.setText(str_time);
                    break;
                // The toast is routed through the handler, so it is shown from the handler's
                // thread whichever thread calls recordTimerLimit.
                case TAG_HANDLE_AUTOSEND:
                    Toast.makeText(DiscoverChatVoiceDialogActivity.this,
                            "超过最大语音时长，自动发送语音", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private SpeexCallback callback = new SpeexCallback() {
        @Override
        public void recordTimerLimit() {
            logger.info("recordTimerLimit:" + record.isRecording());
            if (record.isRecording()) {
                record.setRecording(false);
                record = null;
            }
            // Clearing the flag here stops the timer thread and makes the later ACTION_UP skip its
            // branch.
            isRecording = false;
            Intent intent = new Intent();
            intent.putExtra("fileName", fileName);
            intent.putExtra("isSuccess", true);
            // RECORD_MAX_TIME is scaled by 1000 to milliseconds, so a value of 60 reports 60000,
            // matching the unit of recordTime in the release path.
            intent.putExtra("recordTime", 1000L * RECORD_MAX_TIME);
            DiscoverChatVoiceDialogActivity.this.setResult(1, intent);
            handler.sendEmptyMessage(TAG_HANDLE_AUTOSEND);
            finish();
        }

        @Override
        public void playOverStop() {
            logger.info("playOverStop");
        }
    };

    /**
     * The view-render hooks are left empty because all setup happens in onCreate and initView.
     */
    @Override
    public void prev(Bundle savedInstanceState) {
    }

    @Override
    public void find() {
    }

    @Override
    public void rend() {
    }

    @Override
    public void bind() {
    }

    @Override
    public void post() {
    }

    @Override
    public void destroy() {
    }
}
