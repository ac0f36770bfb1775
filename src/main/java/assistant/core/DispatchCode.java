/*
 * Event codes passed to the UI messenger's sendMessage. The scan handlers send LEDNotFound and
 * BTDiscoveryFinished from these constants.
 */
package assistant.core;

public enum DispatchCode {
	// 扫描连接相关
	StartBTDiscovery,
	BTDiscoveryFinished,
	LEDNotFound,
	LEDFound,
	SelectedDevice,
	DeviceLoggedIn,

	FoundLatestDevice,
	ModifyDeviceAccountSucceeded,
	ModifyDeviceAccountFailed,
	RequestAllSucceeded,

	DeviceLocked,
	DeviceUnlocked,
	DeviceInterrupt,
	DeviceSendBegin,
	DeviceSendEnd,

	ConnectedDevice,
	ConnectDeviceException,
	DeviceSignInSucceeded,
	DeviceSignInFaield,
	GetUserInformation,

	/**
	 * Ordinals follow declaration order, so inserting a constant here shifts the ordinal of every
	 * later one.
	 */
	ExportProgress,
	ExportInterrupt,
	ExportSucceeded,

	ImportProgress,
	ImportInterrupt,
	ImportSucceeded,

	ImportVersionErr,
	SNSucceeded,
	SNFailed,

	CloudLoggedIn,
	CloudSignned,
	CloudUserAlreadyExist,
	CloudOffline,
	CloudLatestUser,
	CloudDownloadDevice,
	CloudLatestLoggedIn,
	CloudLogging,
	CloudUserUserNameOrPasswrodError,
	CloudUserAuthenticateFail,
	CloudUserQuestTimeOut,
	CloudUserSufficiency,
	CloudUserRepeatNonce,
	CloudConfigLst
}
