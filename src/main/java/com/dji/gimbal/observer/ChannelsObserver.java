/*
 * Drives a gimbal channel settings page that shows eight live control-channel sliders, a
 * stick-to-axis mapping edited through a number picker, and eight reverse toggles. A click on the
 * control page's channels tab slides the page in, then a new thread requests the mapping and
 * reverse flags and asks the device to auto-send the eight channel values. onReceive reads the
 * replies and moves the sliders, relabels the mapping views and rewrites the reverse labels. User
 * edits go out through mWriteThread as GimbalWrite bundles keyed by CmdTable index, and leaving
 * the page zeroes the auto-send frequencies. The stick-mapping fields are written both on the UI
 * thread and from writer threads; sendWriteCmd and onReceive are synchronized on this observer.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import assistant.core.CarrierID;
import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;

import com.android.skypedialibrary.SkypediaNumberPicker2;
import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.ui.HelpActivity;
import com.dji.gimbal.util.DensityUtil;
import com.dji.gimbal.util.Tools;
import com.util.view.ChangeText;

/**
 * Uses mContext, mHomeFlipper, mCmdMessenger, mWriteThread and INVALID_VALUE from GimbalObserver.
 * init must run before any onReceive call, because onReceive reads slider0 without a null check.
 */
public class ChannelsObserver extends GimbalObserver {

    private static final String TAG = "ChannelsObserver";

    /**
     * Each command name is turned into an integer index by CmdTable, and that index, as a decimal
     * string, is the key in outgoing Bundles and incoming Intent extras. These eight entries are
     * only read: they are listed in the GimbalAuto bundle and read back into the sliders.
     */
    public static final String CMD_CH0 = "ctrl_channel[0]_0";
    public static final String CMD_CH1 = "ctrl_channel[1]_0";
    public static final String CMD_CH2 = "ctrl_channel[2]_0";
    public static final String CMD_CH3 = "ctrl_channel[3]_0";
    public static final String CMD_CH4 = "ctrl_channel[4]_0";
    public static final String CMD_CH5 = "ctrl_channel[5]_0";
    public static final String CMD_CH6 = "ctrl_channel[6]_0";
    public static final String CMD_CH7 = "ctrl_channel[7]_0";

    /**
     * Stick mapping entries. Their values 0, 1 and 2 are shown as tilt, roll and pan by
     * setStickChannelValue. CH0, CH1 and CH4 can be written, while CH7 is only requested.
     */
    public static final String CMD_STICK_CH0 = "stick_chan[0]_0";
    public static final String CMD_STICK_CH1 = "stick_chan[1]_0";
    public static final String CMD_STICK_CH4 = "stick_chan[4]_0";
    public static final String CMD_STICK_CH7 = "stick_chan[7]_0";

    /**
     * A single value that carries all eight reverse flags as a bitmask, with bit i set when
     * channel i is reversed (1, 2, 4 … 128).
     */
    public static final String CMD_TILT_INVERSE_0 = "tilt_inverse_0";

    /**
     * Written as 3 when the page opens and reset to 0 by clearAutoReplyCmd when the page is left.
     */
    public static final String CMD_FIX_SEND0_FREQUENCY0 = "fix_send[0].send_frequency_0";

	/**
	 * Tracks the three picker-attached stick labels. Each one is marked unfinished while a picker
	 * change is being written and finished when the change ends.
	 */
	public ChangeText mChangeManager;

    public ChannelsObserver(Context context) {
        super(context);
    }
    
	/**
	 * Each slider image shows its channel's value through its left margin, which setSliderLocation
	 * sets.
	 */
	ImageView slider0, slider1, slider2, slider3, slider4, slider5, slider6, slider7;

	TextView revSlider0_TextView, revSlider1_TextView, revSlider2_TextView,
			revSlider3_TextView, revSlider4_TextView, revSlider5_TextView,
			revSlider6_TextView, revSlider7_TextView;

	/**
	 * stickCh3 and stickCh4 both stand for stick_chan[4]. Only stickCh3 is attached to the picker
	 * and relabelled by replies, and stickCh4 is hidden for every device type the code handles.
	 */
	TextView stickCh0, stickCh1, stickCh3, stickCh4;

	/**
	 * Last value drawn for each slider, so an unchanged reply skips relayout. The start value
	 * -10000 must stay different from -10001, which setSliderLocation uses to mean "not a slider".
	 */
	int slider0_value = -10000, slider1_value = -10000,
			slider2_value = -10000, slider3_value = -10000,
			slider4_value = -10000, slider5_value = -10000,
			slider6_value = -10000, slider7_value = -10000;

	/**
	 * Reverse flags, each 0 or 1. A tap toggles the flag, and every reverse reply from the device
	 * overwrites all eight.
	 */
	int revSlider0 = 0, revSlider1 = 0, revSlider2 = 0, revSlider3 = 0, revSlider4 = 0,
			revSlider5 = 0, revSlider6 = 0, revSlider7 = 0;

	/**
	 * The defaults 0, 1 and 2 keep the three mapping values distinct, and changeValue needs that
	 * to find the single channel to swap with. stickChannelWidth stays 0 until the channels tab is
	 * first opened, so earlier slider updates place every slider at margin 0.
	 */
	int stickChValue0 = 0, stickChValue1 = 1, stickChValue4 = 2, stickChannelWidth = 0;
	SkypediaNumberPicker2 mPicker;
	/**
	 * Starts as OTHER, so an OTHER event in onEventMainThread is ignored until another type has
	 * been seen.
	 */
	private DeviceType mDeviceType = DeviceType.OTHER;
	
	@Override
	public void init() {
		super.init();
		
		// channelsPage is built once here but is added to mHomeFlipper on every open and removed
		// on every back press, so it is never a child twice.
		final View controlPage = (View) AssistantProvider.getView(R.layout.activity_control);
		final View channelsPage = (View) AssistantProvider.getView(R.layout.activity_gimbal_channels);
		
		View serialTab = controlPage.findViewById(R.id.rLayout_channels);
		serialTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// 120 dp converted to pixels is the full travel of a slider: a value of -1000
					// sits at margin 0 and a value of 1000 at this width.
					stickChannelWidth = DensityUtil.dip2px(mContext, 120.0f);
					mPicker.setDisplayedValues(
							new String[] { mContext.getString(R.string.tilt),
									mContext.getString(R.string.roll),
									mContext.getString(R.string.pan) });
					// addView puts the page last, so the showNext that follows shows it. Any
					// exception here is swallowed, and the request thread below still starts.
					Tools.rightToLeft(channelsPage, mContext);
					mHomeFlipper.addView(channelsPage);
					mHomeFlipper.showNext();
				} catch (Exception e) {
				}
				
				
				// The request runs on a new thread, away from the UI thread. Its replies arrive
				// later through onReceive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendRequestCmd();
					}
				}).start();
			}
		});
		
        Button backBtn = (Button)channelsPage.findViewById(R.id.channels_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                try {
                    // The picker is hidden first so it does not stay open over the previous page.
                    // showPrevious runs before removeView so the flipper is already showing the
                    // prior page when this one is detached.
                    mPicker.Hide();
                    Tools.leftToRight(channelsPage, mContext);
                    mHomeFlipper.showPrevious();
                    mHomeFlipper.removeView(channelsPage);
                } catch (Exception e) {
                }
                
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Stops the auto-send of channel values that was started when the page
                        // opened.
                        clearAutoReplyCmd();
                    }
                }).start();
                
            }
        });
        
        View helpButton = channelsPage.findViewById(R.id.ioc_helper_entry);
        helpButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Picks the help page for the current device type. OTHER and Gimbal share one
                // page, and any other type opens nothing.
                if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER || DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_channels));
                }else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_channels));
                }else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_channels));
                }
                
            }
        });

		// find slider
		slider0 = (ImageView) channelsPage.findViewById(R.id.channel_slider0);
		slider1 = (ImageView) channelsPage.findViewById(R.id.channel_slider1);
		slider2 = (ImageView) channelsPage.findViewById(R.id.channel_slider2);
		slider3 = (ImageView) channelsPage.findViewById(R.id.channel_slider3);
		slider4 = (ImageView) channelsPage.findViewById(R.id.channel_slider4);
		slider5 = (ImageView) channelsPage.findViewById(R.id.channel_slider5);
		slider6 = (ImageView) channelsPage.findViewById(R.id.channel_slider6);
		slider7 = (ImageView) channelsPage.findViewById(R.id.channel_slider7);

		// find stick ch
		stickCh0 = (TextView) channelsPage.findViewById(R.id.stick_ch0);
		stickCh1 = (TextView) channelsPage.findViewById(R.id.stick_ch1);
		stickCh4 = (TextView) channelsPage.findViewById(R.id.stick_ch4);
		stickCh3 = (TextView) channelsPage.findViewById(R.id.stick_ch3);

		// find text
		revSlider0_TextView = (TextView) channelsPage.findViewById(R.id.nr0);
		revSlider1_TextView = (TextView) channelsPage.findViewById(R.id.nr1);
		revSlider2_TextView = (TextView) channelsPage.findViewById(R.id.nr2);
		revSlider3_TextView = (TextView) channelsPage.findViewById(R.id.nr3);
		revSlider4_TextView = (TextView) channelsPage.findViewById(R.id.nr4);
		revSlider5_TextView = (TextView) channelsPage.findViewById(R.id.nr5);
		revSlider6_TextView = (TextView) channelsPage.findViewById(R.id.nr6);
		revSlider7_TextView = (TextView) channelsPage.findViewById(R.id.nr7);

		// ---------- text event
		View.OnClickListener reverseListener_Click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the flag is toggled here; the label text is not changed. The label shows
				// the new state only after the device's next reverse reply reaches
				// refreshReverseTextView.
				switch (v.getId()) {
				case R.id.nr0:
					if (revSlider0 == 0) {
						revSlider0 = 1;
					} else {
						revSlider0 = 0;
					}
					break;
				case R.id.nr1:
					if (revSlider1 == 0) {
						revSlider1 = 1;
					} else {
						revSlider1 = 0;
					}
					break;
				case R.id.nr2:
					if (revSlider2 == 0) {
						revSlider2 = 1;
					} else {
						revSlider2 = 0;
					}
					break;
				case R.id.nr3:
					if (revSlider3 == 0) {
						revSlider3 = 1;
					} else {
						revSlider3 = 0;
					}
					break;
				case R.id.nr4:
					if (revSlider4 == 0) {
						revSlider4 = 1;
					} else {
						revSlider4 = 0;
					}
					break;
				case R.id.nr5:
					if (revSlider5 == 0) {
						revSlider5 = 1;
					} else {
						revSlider5 = 0;
					}
					break;
				case R.id.nr6:
					if (revSlider6 == 0) {
						revSlider6 = 1;
					} else {
						revSlider6 = 0;
					}
					break;
				case R.id.nr7:
					if (revSlider7 == 0) {
						revSlider7 = 1;
					} else {
						revSlider7 = 0;
					}
					break;
				}

				// All eight flags are written together as one bitmask, whichever label was tapped.
				mWriteThread.execute(new Runnable() {
					@Override
					public void run() {
						writeChannelReverseCmd();
					}
				});

			}
		};
		revSlider0_TextView.setOnClickListener(reverseListener_Click);
		revSlider1_TextView.setOnClickListener(reverseListener_Click);
		revSlider2_TextView.setOnClickListener(reverseListener_Click);
		revSlider3_TextView.setOnClickListener(reverseListener_Click);
		revSlider4_TextView.setOnClickListener(reverseListener_Click);
		revSlider5_TextView.setOnClickListener(reverseListener_Click);
		revSlider6_TextView.setOnClickListener(reverseListener_Click);
		revSlider7_TextView.setOnClickListener(reverseListener_Click);

		// Only the three views attached to the picker are registered. stickCh4 is left out.
		mChangeManager = new ChangeText(mContext);
		mChangeManager.setTextView(stickCh0);
		mChangeManager.setTextView(stickCh1);
		mChangeManager.setTextView(stickCh3);
		SkypediaNumberPicker2.OnChangeListener ChangeListener = new SkypediaNumberPicker2.OnChangeListener() {
			
			@Override
			public void OnChange(final TextView v, int oldVal, final int newVal) {
				
				// The label is marked unfinished and updated at once, before the write is queued
				// on mWriteThread.
				mChangeManager.isControlWriteFinish(v, false);
				setStickChannelValue(v, newVal);
				mWriteThread.execute(new Runnable() {
					@Override
					public void run() {
						sendWriteCmd(v, newVal);
					}
				});
			}
		};
		SkypediaNumberPicker2.ChangeIsEnd OnChangeIsEnd = new SkypediaNumberPicker2.ChangeIsEnd() {
			
			@Override
			public void onChangeIsEnd(TextView view, boolean isEnd) {
				// Marks the view finished, then asks the manager to refresh its registered texts.
				mChangeManager.isControlWriteFinish(view, true);
				mChangeManager.allChangeMainCtilText();
			}
		};
		SkypediaNumberPicker2.OnSkepediaNumberPickerIsOpneListener IsOpenNumberPickerListener = new SkypediaNumberPicker2.OnSkepediaNumberPickerIsOpneListener() {

			@Override
			public void onSkepediaNumberPickerIsOpneListener(boolean flag) {
			}
		};
		// The picker is built over the page's scroll view and its inner layout, so it is shown
		// inside the channels page.
		mPicker = new SkypediaNumberPicker2(mContext);
		ScrollView scrollView = (ScrollView) channelsPage.findViewById(R.id.channels_scrollview);
		RelativeLayout layout = (RelativeLayout) channelsPage.findViewById(R.id.channels_scrollview_layout);
		mPicker.setup(scrollView, layout);
		mPicker.setOnAcceptListener(new SkypediaNumberPicker2.OnAcceptListener() {
			
			@Override
			public void OnAccepted() {
			}
		});
		
		mPicker.setOnShowListener(new SkypediaNumberPicker2.OnShowListener() {
			
			@Override
			public void OnShown() {
			}
		});
		mPicker.setOnChangeIsEnd(OnChangeIsEnd);
		mPicker.setOnChangeListener(ChangeListener);
		mPicker.setIsOpenNumberPicker(IsOpenNumberPickerListener);
		// The range 0..2 matches the mapping values shown by setStickChannelValue (tilt, roll,
		// pan).
		mPicker.attach(stickCh0, 0, 2, "");
		mPicker.attach(stickCh1, 0, 2, "");
		mPicker.attach(stickCh3, 0, 2, "");

		// Applies only to the type known at init. Later type changes are handled by
		// onEventMainThread.
		if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER) {
			stickCh3.setVisibility(View.VISIBLE);
			stickCh4.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Builds one GimbalWrite bundle holding the edited channel's key with newValue and, through
	 * changeValue, the key of whichever channel held newValue, now holding the old value. Example
	 * with 0/1/2: setting stickCh1 to 0 swaps stickChValue0 to 1 and sends {ch0:1, ch1:0}. For an
	 * unknown view id the index stays -1 and an empty bundle is still sent.
	 */
	private synchronized void sendWriteCmd(final View view, int newValue) {
		Bundle bundle = new Bundle();
		int index = -1;
		switch (view.getId()) {
		case R.id.stick_ch0:
			index = CmdTable.getIndexByCommandName(CMD_STICK_CH0);
			changeValue(stickChValue0, newValue, bundle);
			stickChValue0 = newValue;
			break;
		case R.id.stick_ch1:
			index = CmdTable.getIndexByCommandName(CMD_STICK_CH1);
			changeValue(stickChValue1, newValue, bundle);
			stickChValue1 = newValue;
			break;
		case R.id.stick_ch3:
			// The stick_ch3 and stick_ch4 views both write stick_chan[4] and share stickChValue4.
			index = CmdTable.getIndexByCommandName(CMD_STICK_CH4);
			changeValue(stickChValue4, newValue, bundle);
			stickChValue4 = newValue;
			break;
			
		case R.id.stick_ch4:
			index = CmdTable.getIndexByCommandName(CMD_STICK_CH4);
			changeValue(stickChValue4, newValue, bundle);
			stickChValue4 = newValue;
			break;

		default:
			break;
		}
		
		if (index != -1) {
			bundle.putInt("" + index, newValue);
		}

		mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
	}
	
	/**
	 * Adds at most one swap to the bundle, and nothing when old equals value or when no other
	 * channel holds value. The swapped channel's field changes here, but its label does not; it is
	 * relabelled on the next mapping reply.
	 */
	private void changeValue(int old, int value, Bundle bundle) {
		int index = -1;
		if (old == value) {
			return;
		}
		// The edited channel's own field still equals old, which differs from value, so any match
		// here is another channel. The edited channel's own field is set by the caller right
		// after, so an edit made before the device reports back swaps from the new mapping.
		if (value == stickChValue0) {
			index = CmdTable.getIndexByCommandName(CMD_STICK_CH0);
			stickChValue0 = old;
		} else if (value == stickChValue1) {
			index = CmdTable.getIndexByCommandName(CMD_STICK_CH1);
			stickChValue1 = old;
		} else if (value == stickChValue4) {
			index = CmdTable.getIndexByCommandName(CMD_STICK_CH4);
			stickChValue4 = old;
		}
		if (index != -1) {
			bundle.putInt("" + index, old); // the channel that held the new value takes over the previous one
		}
	}
	
	/**
	 * Each requested key carries its own index as its value, and commands CmdTable does not know
	 * are left out. The auto-send request follows on the same thread, right after this request.
	 */
	private void sendRequestCmd() {
		
		Bundle bundle = new Bundle();
		
        int index = CmdTable.getIndexByCommandName(CMD_STICK_CH0);
        if (index != -1)
            bundle.putInt("" + index, index);
        int index1 = CmdTable.getIndexByCommandName(CMD_STICK_CH1);
        if (index1 != -1)
            bundle.putInt("" + index1, index1);
        int index2 = CmdTable.getIndexByCommandName(CMD_STICK_CH4);
        if (index2 != -1)
            bundle.putInt("" + index2, index2);
        int index3 = CmdTable.getIndexByCommandName(CMD_STICK_CH7);
        if (index3 != -1)
            bundle.putInt("" + index3, index3);
        
        int index4 = CmdTable.getIndexByCommandName(CMD_TILT_INVERSE_0);
        if (index4 != -1)
            bundle.putInt("" + index4, index4);
        
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
        
        sendAutoReplyCmd();
	}
	
	/**
	 * Lists the eight channel keys and sets fix_send[0]'s frequency to 3 in one GimbalAuto bundle.
	 */
	private void sendAutoReplyCmd() {
	    
	    Bundle bundle = new Bundle();

	    int index = CmdTable.getIndexByCommandName(CMD_CH0);
	    if (index != -1)
	        bundle.putInt("" + index, index);
	    int index1 = CmdTable.getIndexByCommandName(CMD_CH1);
	    if (index1 != -1)
	        bundle.putInt("" + index1, index1);
	    int index2 = CmdTable.getIndexByCommandName(CMD_CH2);
	    if (index2 != -1)
	        bundle.putInt("" + index2, index2);
	    int index3 = CmdTable.getIndexByCommandName(CMD_CH3);
	    if (index3 != -1)
	        bundle.putInt("" + index3, index3);
	    int index4 = CmdTable.getIndexByCommandName(CMD_CH4);
	    if (index4 != -1)
	        bundle.putInt("" + index4, index4);
        int index5 = CmdTable.getIndexByCommandName(CMD_CH5);
        if (index5 != -1)
            bundle.putInt("" + index5, index5);
        int index6 = CmdTable.getIndexByCommandName(CMD_CH6);
        if (index6 != -1)
            bundle.putInt("" + index6, index6);
        int index7 = CmdTable.getIndexByCommandName(CMD_CH7);
        if (index7 != -1)
            bundle.putInt("" + index7, index7);
        
	    int index01 = CmdTable.getIndexByCommandName(CMD_FIX_SEND0_FREQUENCY0);
	    if (index01 != -1)
	        bundle.putInt("" + index01, 3);
	    
	    mCmdMessenger.sendGimbalCmd(CarrierID.GimbalAuto, bundle);
	}
	
	private void clearAutoReplyCmd() {
	    Bundle bundle = new Bundle();

	    // i = 0 and 1 give the names fix_send[0].send_frequency_0 and
	    // fix_send[1].send_frequency_0, and both are set to 0.
	    for (int i = 0; i < 2; i++) {
	        int index = CmdTable.getIndexByCommandName(String.format("fix_send[%d].send_frequency_0", i));
	        if (index != -1)
	            bundle.putInt("" + index, 0);
	    }
	    
	    mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
	}
	
	/**
	 * Packs the flags into a value from 0 to 255. For example, channels 0 and 3 reversed give 1 |
	 * 8 = 9.
	 */
	private void writeChannelReverseCmd() {
	    Bundle bundle = new Bundle();
	    
	    int value = 0;
	    if (revSlider0 == 1) {
            value |= 1;
        }
        if (revSlider1 == 1) {
            value |= 2;
        }

        if (revSlider2 == 1) {
            value |= 4;
        }

        if (revSlider3 == 1) {
            value |= 8;
        }

        if (revSlider4 == 1) {
            value |= 16;
        }

        if (revSlider5 == 1) {
            value |= 32;
        }
        if (revSlider6 == 1) {
            value |= 64;
        }
        if (revSlider7 == 1) {
            value |= 128;
        }
	    
	    int index = CmdTable.getIndexByCommandName(CMD_TILT_INVERSE_0);
	    if (index != -1) {
	        bundle.putInt("" + index, value);
	    }
	    
	    mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
	}

    /**
     * The whole reply is dropped unless slider0 itself is VISIBLE. Each entry is looked up on its
     * own, so a partial reply updates only what it carries. Channel values are read as int extras,
     * while mapping and reverse values are read as long extras.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        
        if (slider0.getVisibility() != View.VISIBLE) {
            return;
        }
        
    	int index = CmdTable.getIndexByCommandName(CMD_CH0);
		if (index != -1) {
			int value = intent.getIntExtra("" + index, INVALID_VALUE);
			if (value != INVALID_VALUE) {
				setSliderLocation(slider0, value);
			}
		}
    	
    	int index1 = CmdTable.getIndexByCommandName(CMD_CH1);
		if (index1 != -1) {
			int value = intent.getIntExtra("" + index1, INVALID_VALUE);
			if (value != INVALID_VALUE) {
				setSliderLocation(slider1, value);
			}
		}
		
		int index2 = CmdTable.getIndexByCommandName(CMD_CH2);
		if (index2 != -1) {
			int value = intent.getIntExtra("" + index2, INVALID_VALUE);
			if (value != INVALID_VALUE) {
				setSliderLocation(slider2, value);
			}
		}
		
		int index3 = CmdTable.getIndexByCommandName(CMD_CH3);
		if (index3 != -1) {
			int value = intent.getIntExtra("" + index3, INVALID_VALUE);
			if (value != INVALID_VALUE) {
				setSliderLocation(slider3, value);
			}
		}
		
		int index4 = CmdTable.getIndexByCommandName(CMD_CH4);
		if (index4 != -1) {
			int value = intent.getIntExtra("" + index4, INVALID_VALUE);
			if (value != INVALID_VALUE) {
				setSliderLocation(slider4, value);
			}
		}
		
        int index5 = CmdTable.getIndexByCommandName(CMD_CH5);
        if (index5 != -1) {
            int value = intent.getIntExtra("" + index5, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                setSliderLocation(slider5, value);
            }
        }
        
        int index6 = CmdTable.getIndexByCommandName(CMD_CH6);
        if (index6 != -1) {
            int value = intent.getIntExtra("" + index6, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                setSliderLocation(slider6, value);
            }
        }
        
        int index7 = CmdTable.getIndexByCommandName(CMD_CH7);
        if (index7 != -1) {
            int value = intent.getIntExtra("" + index7, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                setSliderLocation(slider7, value);
            }
        }
        // stick channel mapping
        int index_stick0 = CmdTable.getIndexByCommandName(CMD_STICK_CH0);
        if (index_stick0 != -1) {
            Long value = intent.getLongExtra("" + index_stick0, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                stickChValue0 = value.intValue();
                setStickChannelValue(stickCh0, value.intValue());
            }
        }
        
        int index_stick1 = CmdTable.getIndexByCommandName(CMD_STICK_CH1);
        if (index_stick1 != -1) {
            Long value = intent.getLongExtra("" + index_stick1, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                stickChValue1 = value.intValue();
                setStickChannelValue(stickCh1, value.intValue());
            }
        }
        
        int index_stick4 = CmdTable.getIndexByCommandName(CMD_STICK_CH4);
        if (index_stick4 != -1) {
            Long value = intent.getLongExtra("" + index_stick4, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                stickChValue4 = value.intValue();
                // The stick_chan[4] reply relabels stickCh3, the picker-attached view, and not
                // stickCh4.
                setStickChannelValue(stickCh3, value.intValue());
            }
        }
        
        int index_stick7 = CmdTable.getIndexByCommandName(CMD_STICK_CH7);
        if (index_stick7 != -1) {
            Long value = intent.getLongExtra("" + index_stick7, INVALID_VALUE);
        }
        
        // reverse flags
        int index_inverse = CmdTable.getIndexByCommandName(CMD_TILT_INVERSE_0);
        if (index_inverse != -1) {
            Long value = intent.getLongExtra("" + index_inverse, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                // Rewrites every flag and label from the single bitmask value.
                refreshReverseTextView(value.intValue());
            }
        }
        
    }

    /**
     * lastValue stays -10001 only when the view is not one of the eight sliders, and then nothing
     * happens. The stored value is the unclamped one, and the clamped one is drawn.
     */
    private void setSliderLocation(View view, int targetValue) {

        int lastValue = -10001;
        
        switch (view.getId()) {
            case R.id.channel_slider0:
                lastValue = slider0_value;
                break;
            case R.id.channel_slider1:
                lastValue = slider1_value;
                break;
            case R.id.channel_slider2:
                lastValue = slider2_value;
                break;
            case R.id.channel_slider3:
                lastValue = slider3_value;
                break;
            case R.id.channel_slider4:
                lastValue = slider4_value;
                break;
            case R.id.channel_slider5:
                lastValue = slider5_value;
                break;
            case R.id.channel_slider6:
                lastValue = slider6_value;
                break;
            case R.id.channel_slider7:
                lastValue = slider7_value;
                break;
        }

        if (lastValue != -10001) {
            if (targetValue == lastValue) {
                return;
            }
            switch (view.getId()) {
            case R.id.channel_slider0:
                slider0_value = targetValue;
                break;
            case R.id.channel_slider1:
                slider1_value = targetValue;
                break;
            case R.id.channel_slider2:
                slider2_value = targetValue;
                break;
            case R.id.channel_slider3:
                slider3_value = targetValue;
                break;
            case R.id.channel_slider4:
                slider4_value = targetValue;
                break;
            case R.id.channel_slider5:
                slider5_value = targetValue;
                break;
            case R.id.channel_slider6:
                slider6_value = targetValue;
                break;
            case R.id.channel_slider7:
                slider7_value = targetValue;
                break;
            default:
                break;
            }
                
                // clamp the value to [-1000, 1000]
                if(targetValue < -1000){
                    targetValue = -1000;
                }else if(targetValue > 1000){
                    targetValue = 1000;
                }
                
                
                int width = 0;
                // Maps -1000..1000 linearly onto 0..stickChannelWidth. With a width of 360 px, a
                // value of 500 gives 1500 / 2000 × 360 = 270 px.
                width = (int)((targetValue + 1000) / 2000.0f * stickChannelWidth);
                // New WRAP_CONTENT params replace the view's existing layout params, so only this
                // left margin positions the slider.
                RelativeLayout.LayoutParams ps =new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ps.setMargins(width, 0, 0, 0);
                view.setLayoutParams(ps);
        }

    }
    
    /**
     * Values outside 0..2 leave the text as it was.
     */
    private void setStickChannelValue(TextView view, int value) {
        switch (value) {
            case 0:
                view.setText(R.string.tilt);
     
                break;
            case 1:
                view.setText(R.string.roll);
               
                break;
            case 2:
                view.setText(R.string.pan);
                
                break;

            default:
                break;
        }
    }
    
	/**
	 * Bit i sets flag i and its label to reverse, and a clear bit sets normal. For example, a
	 * value of 5 reverses channels 0 and 2 and marks the other six normal.
	 */
	private void refreshReverseTextView(int value) {
        if ((value & 1) != 0) {
            revSlider0 = 1;
            revSlider0_TextView.setText(R.string.reverse);
        } else {
            revSlider0 = 0;
            revSlider0_TextView.setText(R.string.normal);
        }
        
        if ((value & 2) != 0) {
            revSlider1 = 1;
            revSlider1_TextView.setText(R.string.reverse);
        } else {
            revSlider1 = 0;
            revSlider1_TextView.setText(R.string.normal);
        }
        
        if ((value & 4) != 0) {
            revSlider2 = 1;
            revSlider2_TextView.setText(R.string.reverse);
        } else {
            revSlider2 = 0;
            revSlider2_TextView.setText(R.string.normal);
        }
        
        if ((value & 8) != 0) {
            revSlider3 = 1;
            revSlider3_TextView.setText(R.string.reverse);
        } else {
            revSlider3 = 0;
            revSlider3_TextView.setText(R.string.normal);
        }
        
        if ((value & 16) != 0) {
            revSlider4 = 1;
            revSlider4_TextView.setText(R.string.reverse);
        } else {
            revSlider4 = 0;
            revSlider4_TextView.setText(R.string.normal);
        }
        
        if ((value & 32) != 0) {
            revSlider5 = 1;
            revSlider5_TextView.setText(R.string.reverse);
        } else {
            revSlider5 = 0;
            revSlider5_TextView.setText(R.string.normal);
        }
        
        if ((value & 64) != 0) {
            revSlider6 = 1;
            revSlider6_TextView.setText(R.string.reverse);
        } else {
            revSlider6 = 0;
            revSlider6_TextView.setText(R.string.normal);
        }
        
        if ((value & 128) != 0) {
            revSlider7 = 1;
            revSlider7_TextView.setText(R.string.reverse);
        } else {
            revSlider7 = 0;
            revSlider7_TextView.setText(R.string.normal);
        }
	}
	
    /**
     * A repeated type is ignored. The type is stored even when it is one not handled here, and in
     * that case visibility is left as it was. Each handled type shows stickCh3 and hides stickCh4.
     */
    public void onEventMainThread(DeviceType deviceType) {
        if (mDeviceType == deviceType) {
            return;
        }
        mDeviceType = deviceType;
        switch (deviceType) {
            case Gimbal:
                stickCh3.setVisibility(View.VISIBLE);
                stickCh4.setVisibility(View.GONE);
                break;
            case RoninM:
                stickCh3.setVisibility(View.VISIBLE);
                stickCh4.setVisibility(View.GONE);
                break;
            case RoninMX:
                stickCh3.setVisibility(View.VISIBLE);
                stickCh4.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

}
