/*
 * Shows an incoming message as a card under the status bar, with an avatar, a name and the message
 * text. It plays the default notification sound and then dismisses itself after a delay.
 * showMessage sets the text and calls playAlert, which plays the sound for one second and then
 * posts a close message five seconds later. messageHandler dismisses only while msgEnabled is
 * true. Touching the card pauses the close and lifting the finger restarts it. A click opens the
 * activity named by className.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class TopMsgView extends PositionPopupView {

    public TextView seeMsgView;
    public CardView msgCard;
    public TextView contentView;
    public ImageView avatarView;
    public TextView nameView;
    /**
     * Fully qualified activity class name, resolved with Class.forName on click. If it is null or
     * empty, clicks do nothing.
     */
    public String className;

    private final int MESSAGE_WHAT_CLOSE = 10001;

    /**
     * Set to false while a finger is on the card, so a close message that arrives then is ignored
     * and does not dismiss the popup.
     */
    public boolean msgEnabled = true;

    public Ringtone ringtone ;

    /**
     * Bound to the looper of the thread that builds the view, so the delayed ringtone stop and the
     * closes run on that thread.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MESSAGE_WHAT_CLOSE && msgEnabled) {
                dismiss();
            }
        }
    };

    /**
     * This needs initRingtone to have run; RingtoneManager.getRingtone gives null when no default
     * sound exists, and then there is nothing to stop.
     */
    public final void stopRingtone(){
        if (ringtone != null) ringtone.stop();
    }

    public final void initRingtone()
    {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // May be null when the device has no default notification sound. playAlert and
        // stopRingtone both check for that.
        ringtone = RingtoneManager.getRingtone(getContext(),uri);
    }

    public TopMsgView(@NonNull Context context) {
        super(context);
        bindViews();
        initRingtone();
        bindListeners();
    }

    public final void bindViews() {
        msgCard = findViewById(R.id.cardMsg);
        avatarView = findViewById(R.id.ivCustomerAvatar);
        nameView = findViewById(R.id.tvCustomerName);
        contentView = findViewById(R.id.tvMsgContent);
        seeMsgView = findViewById(R.id.tvSeeMsg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = XPopupUtils.dp2px(getContext(), 16);
        // The top margin is the status bar height plus 7dp and the sides are 16dp each, so the
        // full-width card sits just below the status bar.
        lp.setMargins(margin, XPopupUtils.getStatusBarHeight(getHostWindow()) + XPopupUtils.dp2px(getContext(), 7), margin, margin);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgCard.setLayoutParams(lp);


    }

    public final void playAlert() {

        if (ringtone != null) ringtone.play();

        // Timeline from the call: the sound plays at 0 s, stops at 1 s, and the close message
        // fires at 6 s unless a touch removes it.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRingtone();
                messageHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_CLOSE, 5 * 1000);
            }
        }, 1000);

    }

    public final void bindListeners() {
        msgCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(className)){
                    return;
                }
                try {
                    // If the name does not resolve to a class, the exception leaves the click
                    // handler as a RuntimeException. On success, the popup closes after the
                    // activity starts.
                    Class<?> clazz = Class.forName(className);
                    Intent mainActivityIntent = new Intent(getContext(), clazz);
                    getContext().startActivity(mainActivityIntent);
                    dismiss();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        msgCard.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every case returns false, so the click listener still gets the event. Down drops
                // the pending close, and up or cancel schedules a fresh one 6 s later, so the card
                // stays as long as it is held.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下事件
                        msgEnabled = false;
                        messageHandler.removeMessages(MESSAGE_WHAT_CLOSE);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://抬起事件
                        msgEnabled = true;
                        messageHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_CLOSE, 6 * 1000);
                        return false;
                }
                return false;
            }
        });
    }

    public void setCustomerInfo(String avatar, String name) {
        if (!TextUtils.isEmpty(avatar) && avatarView != null) {
            // avatar is a file path. If the file cannot be decoded into a bitmap, the current
            // image stays.
            Bitmap pic = BitmapFactory.decodeFile(avatar);
            if (pic != null) {
                avatarView.setImageBitmap(pic);
            }
        }


        if (!TextUtils.isEmpty(name) && nameView != null) {
            nameView.setText(name);
        }

    }

    public void showMessage(String content) {
        if (!TextUtils.isEmpty(content) && contentView != null) {
            contentView.setText(content);
        }

        // The alert plays even when content is empty, and the previous text is kept.
        playAlert();
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.top_msg_view;
    }

    @Override
    public int getPopupWidth() {
        return XPopupUtils.getAppWidth(getContext());
    }

    public void setClassName(String name){
        className = name;
    }
}
