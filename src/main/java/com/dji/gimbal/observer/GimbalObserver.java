package com.dji.gimbal.observer;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import dji.assistant.core.DataObserver;

/**
 * Handle the gimbal-relative logic here including register, receive data and refresh UI
 * , in a word, all the according work that you want to handle by yourself.
 */
public abstract class GimbalObserver extends DataObserver {
    /**
     * Default compared against received extras to spot a missing key; a device reading equal to
     * -33333 would also be skipped.
     */
    public static final int INVALID_VALUE = -33333;

    ViewFlipper mHomeFlipper;

    /**
     * Sends this page's writes one after another, in the order the user made them; a thread of
     * their own for each could send an earlier value last.
     */
    protected final Executor mWriteThread = Executors.newSingleThreadExecutor();

    public GimbalObserver(Context context) {
        super(context);
        // Set before init() calls register().
        mReceiverName = "dji.assistant.gimbal";
    }

    /**
     * Initialize work for example: register to listen for broadcast
     */
    public void init() {
        // mHomeFlipper stays null until init() runs, so subclasses use it only after super.init().
        register();
        mHomeFlipper = (ViewFlipper) ((View) AssistantProvider.getView(R.layout.activity_home)).findViewById(R.id.homeFlipper);
    }

    /**
     * 值被修改提示
     */
    protected void startAlter (View v) {
        // Loaded with the application context rather than mContext.
        v.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.alter_shake));
    }

}
