package assistant.wkm.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame found in a receive buffer: the bytes after the header (byte 0 is the frame length),
 * where the header began, and, once known, the frame length.
 */
public class CommandRange {
	private int mStart = 0;
	private int mLength = 0;
	private List<Integer> mEffect = new ArrayList<Integer>();

	public void setStart(int start) {
		mStart = start;
	}

	/**
	 * Keeps a copy, so later changes to the receive buffer do not reach the frame.
	 */
	public void setEffect(List<Integer> effect) {
		mEffect = new ArrayList<Integer>(effect);
	}

	public List<Integer> getBytes() {
		return mEffect;
	}

	public boolean isEmpty() {
		return mEffect.isEmpty();
	}

	public void setLength(int length) {
		mLength = length;
	}

	/**
	 * Bytes to drop from the buffer's front besides the four header bytes: what came before the
	 * header plus the frame itself.
	 */
	public int getEffectCount() {
		return mStart + mLength;
	}
}
