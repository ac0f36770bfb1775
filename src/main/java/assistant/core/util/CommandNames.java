/*
 * Names of configuration and control commands. No values are attached, so only name() and
 * ordinal() identify a constant, and reordering changes the ordinals.
 */
package assistant.core.util;

/**
 * 命令名字。
 *
 */
public enum CommandNames {
	Lock,
	Unlock,

	SignInDev,
	ModifyAccount,

	RequestAllParameters,

	CfgMix,
	CfgMount,
	CNNCfgRev,
	CNNStartAdjust,
	CNNStopAdjust,

	GainCfgFBL,
	GainCfgHFKnob,
	GainCfgAdvanced,

	FSCfg,
	MotorCfg,
	RemoteOptionCfg,

	LimitCfgHeight,
	LimitCfgRadius,

	Import,

	VoltageCfg,
	Request,
	GimbalCfg,
	Export,
	ResetAll,
	ResetGimbal,
	ResetGain,
	CalibrationGPS,
	SNCfg,
	GimbalCmd,
	RequestGimbalDeviceInfo,
	EnterNormalCfg
}
