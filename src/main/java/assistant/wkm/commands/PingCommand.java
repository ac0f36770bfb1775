/*
 * Carries only the base Command state, with no payload or parsing of its own; the copy constructor
 * accepts any Command.
 */
package assistant.wkm.commands;

import android.os.Parcel;

public class PingCommand extends Command {
	public PingCommand(){
		
	}
	public PingCommand(Command command) {
		super(command);
	}

	public PingCommand(boolean setParams) {
		super(setParams);
	}

	public PingCommand(Parcel source) {
		super(source);
	}

	@Override
	public Command clone() {
		return new PingCommand(this);
	}
}
