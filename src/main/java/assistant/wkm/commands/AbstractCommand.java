/*
 * Base for command objects whose constructor picks a get or set form through mSetFlags and then
 * calls the subclass hook initial(). That hook fills in the command ID, the expected
 * acknowledgement code and the payload length. Subclasses then write their payload in putParams,
 * parse a reply in VerifyParams and can write parsed values to a content provider through Store.
 * The integer constants are the command IDs those hooks choose from.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;

import dji.assistant.core.CMD;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Command
 */
public abstract class AbstractCommand extends CMD
{
	/**
	 * IDs come in request, acknowledgement and set groups, but their numeric order differs between
	 * groups. For example, SET_REMOTE_OPTION 662 is below ACK_REMOTE_OPTION 663 and
	 * REQUEST_REMOTE_OPTION 664, so one ID cannot be derived from another by a fixed offset.
	 */
	public static final int		PING			= 257;
	public static final int		ACK_PING		= 258;

	public static final int		REQUEST_MOTOR	= 521;
	public static final int		ACK_MOTOR		= 522;
	public static final int		SET_MOTOR		= 523;

	public static final int		REQUEST_MOUNT	= 525;
	public static final int		ACK_MOUNT		= 526;
	public static final int		SET_MOUNT		= 527;

	public static final int		REQUEST_CHANNEL	= 540;
	public static final int		ACK_CHANNEL		= 541;

	public static final int		ENTER_CALIBRATION	= 542;
	public static final int		ACK_ENTER_CALIBRATION	= 543;

	public static final int		LEAVE_CALIBRATION	= 544;
	public static final int		ACK_LEAVE_CALIBRATION	= 545;

	public static final int		SET_CHANNEL_REV	= 551;
	public static final int		ACK_CHANNEL_REV	= 552;

	public static final int		REQUEST_AUTOPILOT	= 553;
	public static final int		ACK_AUTOPILOT	= 554;
	public static final int		SET_AUTOPILOT	= 555;

	public static final int		REQUEST_IMU		= 598;
	public static final int		ACK_IMU			= 599;
	public static final int		REQUEST_SN		= 604;
	public static final int		ACK_SN			= 605;
	public static final int		SET_SN			= 606;

	public static final int		REQUEST_GIMBAL	= 610;
	public static final int		ACK_GIMBAL		= 612;
	public static final int		SET_GIMBAL		= 611;

	public static final int		REQUEST_FBL		= 640;
	public static final int		ACK_FBL			= 641;
	public static final int		SET_FBL			= 642;

	public static final int		REQUEST_REMOTE_OPTION = 664;
	public static final int		ACK_REMOTE_OPTION = 663;
	public static final int		SET_REMOTE_OPTION	= 662;

	public static final int		REQUEST_EXPORT	= 658;
	public static final int		ACK_EXPORT		= 659;

	public static final int		REQUEST_IMPORT	= 660;
	public static final int		ACK_IMPORT		= 661;
	
	public static final int		SET_MOTOREXT	= 665;
	public static final int		REQUEST_MOTOREXT	= 667;
	public static final int		ACK_MOTOREXT	= 666;
	
	public static final int		SET_HFKNOB		= 645;
	public static final int		REQUEST_HFKNOB	= 643;
	public static final int		ACK_HFKNOB		= 644;
	
	public static final int		SET_MIDDLE		= 590;
	public static final int		REQUEST_MIDDLE	= 588;
	public static final int		ACK_MIDDLE		= 589;
	
	public static final int 	ACK_CNTVOLTAGE	= 581;
	public static final int		REQUEST_CNTVOLTAGE	= 580;
	public static final int		REQUEST_VOLTAGE	= 582;
	public static final int		SET_VOLTAGE		= 584;
	public static final int		ACK_VOLTAGE		= 583;
	
	public static final int		ACK_CHANNEL_NEWLY	= 1552;
	public static final int		REQUEST_CHANNEL_NEWLY	= 1551;
	
	public static final int		ACK_FWSTATUS	 = 1549;
	public static final int		REQUEST_FWSTATUS = 1550;
	public static final int		SET_FWSTATUS	 = 1548;
	
	public static final int		ACK_LoginUser	 = 1546;
	public static final int		REQUEST_LoginUser = 1547;
	public static final int		SET_LoginUser	 = 1545;
	
	public static final int     ACK_RADIUSLimit  = 1543;
	public static final int     REQUEST_RADIUSLimit = 1544;
	public static final int     SET_RADIUSLimit  = 1542; 
	
	public static final int     ACK_HeightLimit  = 1540;
	public static final int     REQUEST_HeightLimit = 1541;
	public static final int     SET_HeightLimit  = 1539; 
	
	public static final int GIMBAL_DEVICE_INFO_REQUEST = 0x02C0;
	public static final int GIMBAL_DEVICE_INFO_ACK = 0x02C1;
	
	/**
	 * Read by initial() to choose the SET or REQUEST ID and to decide whether payload bytes count
	 * toward mLength.
	 */
	protected boolean mSetFlags = false;																// true: set, false: get
	
	/**
	 * Runs initial() as its last step, so the subclass override executes before the subclass's own
	 * field initializers and constructor body; overrides can rely only on inherited fields and
	 * mSetFlags.
	 */
	protected AbstractCommand()
	{
		super();
		initial();
	}
	
	/**
	 * mSetFlags is assigned before initial() because initial() reads it; changing it later through
	 * SetFlags does not rerun initial().
	 */
	public AbstractCommand(boolean isSet)
	{
		super();		
		mSetFlags = isSet;
		initial();
	}

	/**
	 * Copies header, result and retry settings field by field without calling initial(), so the
	 * copy keeps the source's command ID and already-adjusted length.
	 */
	protected AbstractCommand(AbstractCommand cmd) {
		mSetFlags = cmd.mSetFlags;
		mSafeCode = cmd.mSafeCode;
		mLength = cmd.mLength;
		mVersion = cmd.mVersion;
		mSeqNumber = cmd.mSeqNumber;
		mCmdID = cmd.mCmdID;
		mFlags = cmd.mFlags;
		mEncrypt = cmd.mEncrypt;
		mMajor = cmd.mMajor;
		mMinor = cmd.mMinor;
		mBuildLow = cmd.mBuildLow;
		mBuildHigh = cmd.mBuildHigh;
		mHardwareID = cmd.mHardwareID;
		mError = cmd.mError;
		mReversed = cmd.mReversed;

		mResult = cmd.mResult;
		mACKCode = cmd.mACKCode;
		
		AckTimeout = cmd.AckTimeout;
		MaxRetry = cmd.MaxRetry;
		CRC_KEY = cmd.CRC_KEY;
		Success = cmd.Success;
		mRepeatDelay = cmd.mRepeatDelay;
	}
	
	/**
	 * Changes only the flag; the command ID and mLength chosen in initial() stay as they were.
	 */
	public void SetFlags(boolean setFlags)
	{
		mSetFlags = setFlags;
	}
	
	/**
	 * The acknowledgement length is one more than the request length, so an mLength of 20 gives
	 * 21.
	 */
	public int getACKLength()
	{
		return mLength + 1;
	}
	
	/**
	 * Replaces the whole flags word with 0x4000, clearing any other bits set earlier.
	 */
	public void toReset()
	{
		mFlags = 0x4000;
	}
	
	/**
	 * Appends the payload; for set commands it must add exactly the bytes that initial() added to
	 * mLength.
	 */
	abstract protected void putParams(ArrayList<Integer> out);
	abstract protected void VerifyParams(List<Integer> in);
	abstract protected boolean VerifyResult(int error);
	abstract protected void initial();
	abstract public ContentValues Store(ContentResolver resolver);

}
