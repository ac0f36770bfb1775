/*
 * Names each request the app can carry, grouped by the comments into main menu, device selection,
 * advanced config, calibration, cloud service, config synchronizer and gimbal calibrator entries.
 */
package assistant.core;

/**
 * Inserting or reordering constants changes ordinal() values and the order of values() for any
 * code that relies on them.
 */
public enum CarrierID {

    // Main Menu
    StartBL,

    StartBLWithout,

    StopBL,
    // Device Selection
    connectDevice,

    SignInDevice,
    
    BLTsignup,

    DeviceDropped,

    BLTdisconnect,

    BLTLock,

    BLTUnlock,

    CloseBLT,

    ModifyDeviceAccount,

    KeepAlive,

    RtChannel,

    StartAdjustChannel,

    StopAdjustChannel,

    RtGain,

    RtVoltage,

    // Advanced Config
    CfgMixer,

    CfgMount,

    CfgChannelRev,

    CfgFBL,

    CfgHFKnob,

    CfgGainAdvanced,

    CfgFS,

    CfgMotor,

    CfgRemoteOption,

    CfgHeightLimit,

    CfgRadiusLimit,

    CfgVoltage,
    
    CfgGimbal,
    
    CfgSN,
    
    RequestParameters,
    
    RequestSN,
    
    RequestIMU,
    
    RequsetLimit,
    
    RequestGimbal,

    RequsetVoltage,

    RequestAircraft,

    RequestMount,

    RequestRemoteOption,

    RequestAutoPilot,

    RequestMotor,

    RequestFS,

    RequestLockStatus,

    ResetAllParameters,

    ResetGimbal,

    ResetGain,

    // Calibration
    CalibrationGPS,


    ///////////////////////////////CloudService///////////////////////////////////
    CloudLogin,

    CloudDownloadDevices,

    CloudRegister,

    ///////////////////////////////ConfigSynchronizer///////////////////////////////////
    Export,

    Import,

    RequestConfigList,

    DeleteConfigItem,

    ///////////////////////////////GimbalCalibrator///////////////////////////////////

    GimbalRequest,

    GimbalWrite,

    GimbalAuto,

    GimbalResetAll,

    GimbalRequestDeviceInfo,

}
