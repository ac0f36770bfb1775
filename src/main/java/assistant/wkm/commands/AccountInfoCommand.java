/*
 * Builds and parses the login-user command. A set request carries a device name and a password
 * padded to fixed widths, plus a 4-byte checksum over them. A reply is decoded back into name,
 * password, checksum text and a device type, and the CRC key is chosen from the current device
 * type when the command is initialised.
 */
package assistant.wkm.commands;

import android.os.Parcel;
import android.os.Parcelable;

import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class AccountInfoCommand extends Command {
	
	public String mDevName = new String();
	public String mPassword = new String();
	public String mChecksum = new String();
	/**
	 * Stays null until a reply with at least 21 values is parsed.
	 */
	public Integer mDevType;
	
	public AccountInfoCommand() {
	}
	
	public AccountInfoCommand(Parcel in)
	{
		super(in);
	}
	
	public AccountInfoCommand(boolean setFlags)
	{
		super(setFlags);
	}
	
	public AccountInfoCommand(AccountInfoCommand cmd)
	{
		super(cmd);
		mDevName = new String(cmd.mDevName);
		mPassword = new String(cmd.mPassword);
		mChecksum = new String(cmd.mChecksum);
		mDevType = cmd.mDevType;
	}
	
	@Override
	public Command clone() {
		return new AccountInfoCommand(this);
	}
	
	/**
	 * For set commands the 20 extra bytes are 10 for the name, 6 for the password and 4 for the
	 * checksum; device types not matched below leave CRC_KEY unchanged.
	 */
	@Override
	public void initial() {
		super.initial();
		if (mSetFlags)
		{
			mLength += 20;
		}
		mCmdID = mSetFlags ? SET_LoginUser : REQUEST_LoginUser;
		mACKCode = ACK_LoginUser;
		
		if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal
				|| DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER) {
			CRC_KEY = 25;
		} else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
			CRC_KEY = 21;
		} else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
			CRC_KEY = 32;
		}
	}
	
	/**
	 * Trims and truncates mDevName and mPassword in place, so afterwards the fields hold what was
	 * sent.
	 */
	@Override
	protected void putParams(ArrayList<Integer> out) {
		ArrayList<Integer>data = new ArrayList<Integer>();
		mDevName = mDevName.trim();
		if (mDevName.length() > 9)
			mDevName = mDevName.substring(0, 9);
		StringToBytes(mDevName, data);
		
		ArrayList<Integer>pwds = new ArrayList<Integer>();
		mPassword = mPassword.trim();
		if (mPassword.length() > 6)
			mPassword = mPassword.substring(0, 6);
		StringToBytes(mPassword, pwds);
		while (pwds.size() < 6)
			pwds.add(0);
		 
		// The checksum is taken before the name is padded to 10, so it covers only the name's own
		// bytes and the zero-padded password.
		long checksum = ELFHashChecker.getCheckSum(data, pwds);
		
		while (data.size() < 10)
			data.add(0);
		
		out.addAll(data);
		out.addAll(pwds);
		// The checksum goes out low byte first, so 0x12345678 becomes 0x78, 0x56, 0x34, 0x12.
		out.add((int)(checksum & 0xff));
		out.add((int)((checksum>>8) & 0xff));
		out.add((int)((checksum>>16) & 0xff));
		out.add((int)((checksum>>24) & 0xff));
	}

	/**
	 * Reads values 0 to 9 as the name and 10 to 15 as the password, dropping every zero wherever
	 * it occurs. It keeps values 16 to 19 as list text such as "[1, 2, 3, 4]" and value 20 as the
	 * device type. Any exception, such as a short reply or a value above 127 that Byte.parseByte
	 * rejects, silently stops parsing and leaves later fields unchanged.
	 */
	@Override
	protected void VerifyParams(List<Integer> in) {
		try {
			List<Byte> temp = new ArrayList<Byte>();
			for (int i = 0; i < 10; i++) {
				Byte b = Byte.parseByte(in.get(i).toString());
				if (b != '\0')
					temp.add(b);
			}
			byte[] dst = new byte[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				dst[i] = temp.get(i);
			}
			mDevName = EncodingUtils.getAsciiString(dst);
			
			temp.clear();
			List<Integer> deviceInfo = in.subList(10, 16);
			for (int i = 0; i < deviceInfo.size(); i++) {
				Byte b = Byte.parseByte(deviceInfo.get(i).toString());
				if (b != '\0')
					temp.add(b);
			}
			dst = new byte[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				dst[i] = temp.get(i);
			}
			mPassword = EncodingUtils.getAsciiString(dst);
			
			deviceInfo = in.subList(16, 20);
			mChecksum = deviceInfo.toString();
			mDevType = in.get(20);
			
		} catch (Exception e) {
		}
		
	}
	
	public static final Parcelable.Creator<AccountInfoCommand> CREATOR = new Parcelable.Creator<AccountInfoCommand>() {
		public AccountInfoCommand createFromParcel(Parcel in) {
			return new AccountInfoCommand(in);
		}

		public AccountInfoCommand[] newArray(int size) {
			return new AccountInfoCommand[size];
		}
	};

}
