/*
 * Routes incoming frames to commands waiting on a sequence number. A frame with id 0 is ignored. A
 * firmware-status reply is parsed and stored, then copied into a waiting command of the same
 * class. Auto-reply acks are checked by GimbalCommand and may be cut to one in three. All other
 * frames are matched by sequence number and checked by the waiting command's own Verify. A match
 * is marked received and removed.
 */
package assistant.core;

import android.content.Context;
import android.util.Log;

import assistant.wkm.commands.AbstractCommand;
import assistant.wkm.commands.CommandRange;
import assistant.wkm.commands.FWStatusCommand;

import com.dji.gimbal.cmd.GimbalCommand;

import dji.assistant.core.CMD;
import dji.assistant.core.Receiver;

import java.util.List;

public class DeviceReceiver extends Receiver{
	private static final String TAG = "DeviceReceiver";
	public DeviceReceiver(Context context) {
		super(context);
		// The four-value frame header is set into the inherited HeaderCode field.
		HeaderCode = new int[]{0x55, 0xAA, 0x55, 0xAA};
	}

	private int getSeqNumber(CommandRange range ){
		int index =-1;
		List<Integer> list = range.getBytes();
		// The first value is the frame length, and four is taken off before the sequence bytes are
		// read. Example: a first value of 20 keeps entries 0 to 15, and entries 3 and 4 go to
		// MAKEWORD as low and high. A length under 4, or too few entries, returns -1.
		int len = list.get(0);
		len -=4;
		if(len >= 0){
			list=list.subList(0,len);
			if(list.size() > 4){//确保下面getword不越界
				int low = list.get(3);
				int high = list.get(4);
				index = GimbalCommand.MAKEWORD(low,high);
			}
		}
		return index;
	}
	/**
	 * 处理接收到的命令
	 * @param devID :命令ID
	 * @param range :命令数据
	 */
	@Override
	public void process(int devID, CommandRange range){
		if(devID == 0)return;

		int seqNum=0;
		if (devID == AbstractCommand.ACK_FWSTATUS) {
			FWStatusCommand vrfCMD = new FWStatusCommand();
			if(vrfCMD.Verify(devID,range)){
				seqNum = getSeqNumber(range);
				vrfCMD.Store(mContext.getContentResolver());
				if(isVerifyCommandExisted(seqNum)){
					CMD pending = getVerifyCommand(seqNum);
					// Only a waiting command of the same class gets the parsed mask and result;
					// the reply is stored either way.
					if(pending != null && pending.getClass().equals(vrfCMD.getClass())){
						((FWStatusCommand) pending).mStatusMask=vrfCMD.mStatusMask;
						((FWStatusCommand) pending).Success=vrfCMD.Success;
						pending.received();
						pollVerifyCommand(seqNum);
					}
				}
			}
		}else{
			// 需要丢弃时每3次只处理一次
			if(devID == GimbalCommand.CMD_ID_PARAM_AUTO_REPLY_ACK){
				if(NeedDismissFlag){
					// count starts at 1 and goes back to 1 after each handled frame, so frames 3,
					// 6, 9 and so on are checked. count and the flag are static and shared by
					// every instance.
					if(count%3 == 0){//0 3 6 9 ...
						GimbalCommand.VerifyAutoReply(devID,range);
						count = 1;
					}else{
						count++;
					}
				}else{
					GimbalCommand.VerifyAutoReply(devID,range);

				}
			}else{
				// 自动回复---->校验命令
				seqNum = getSeqNumber(range);
				if(devID == AbstractCommand.GIMBAL_DEVICE_INFO_ACK){// 该命令使用全局seqNumber
					seqNum = CMD.mSeqNumber;
				}
				if(isVerifyCommandExisted(seqNum)){
					CMD pending = getVerifyCommand(seqNum);
					if(pending == null){
						Log.e(TAG,"DeviceReceiver cmd == null");
					}else{
						if (pending.Verify(devID, range)) {
							pending.received();
							pollVerifyCommand(seqNum);
						}
					}
				}
			}
		}
	}

	private static int count = 1;
	private static boolean NeedDismissFlag=true;
	public static void setNeedDismissFlag(boolean flag){
		NeedDismissFlag = flag;
	}

}
