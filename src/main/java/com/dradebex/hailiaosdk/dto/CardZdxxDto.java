/*
 * Collects a card's self-check results: the IC contact, id, CRC, serial, data and antenna status
 * flags, the positioning mode, power, Bluetooth and RD state, and the embedded CardGlzkDto
 * function-management flags. Two constructors build it from different argument lists and record
 * which one in protocalType. The long constructor takes every status flag and marks the object
 * "4.0". The short one takes the card number, device id, mode code, charge, power status,
 * Bluetooth state and management info, and marks it "2.1". Fields that neither constructor sets,
 * such as beamStatus and msgCache, are filled afterwards through setters.
 */
package com.dradebex.hailiaosdk.dto;

import com.dradebex.hailiaosdk.constant.BdSignalType;
import com.dradebex.hailiaosdk.constant.PowerStatusType;

import java.io.Serializable;

/**
 * 自检信息
 * 
 */
public class CardZdxxDto implements Serializable {
    private String cardNumber;//卡号
    private String deviceId ;//设备ID
    /**
     * Written only by the constructors ("4.0" or "2.1") or by setProtocalType, so readers can use
     * it to tell which constructor built the object.
     */
    private String protocalType;//协议类型
    private boolean icCardClStatusNormal;//  IC卡接触状态是否正常
    private boolean idNumberStatusNormal;//  卡编号状态是否正常
    private boolean crcStatusNormal;// CRC状态是否正常
    private boolean serialNumberStatusNormal;//序列号状态状态是否正常
    private int icType;//IC卡类型
    private boolean icCardDataStatusNormal;//IC卡数据状态是否正常
    private boolean icCardStatusNormal;//IC卡状态是否正常
    private boolean antStatusNormal;//天线状态是否正常
    private boolean channelStatuNormal;//频点状态是否正常
    private boolean msiStatusNormal;//MSI状态是否正常
    /**
     * Holds a readable mode description, not the raw code. The 2.1 constructor maps the code to
     * text, and the 4.0 constructor leaves this field null.
     */
    private String dwMode;//定位模式
    private boolean silent;//是否静默
    private boolean restrain;//是否抑制
    private int kWh;//电量
    /**
     * Stored by reference, so later changes to the passed CardGlzkDto show through getCardGlzkDto.
     */
    private CardGlzkDto cardGlzkDto;//功能管理信息
	private PowerStatusType powerStatusType;//电池信息
	private boolean isBlueToothOpen;//是否打开蓝牙
	private boolean isRdOpen;//是否打开RD
	private int msgCache;  //消息缓存
	/**
	 * Neither constructor sets this field; it is null until setBeamStatus is called.
	 */
	private BdSignalType beamStatus; // 波束状态
	


	/**
	 * Builds the 4.0-format result by copying every status flag and value straight from its
	 * argument. deviceId, dwMode, msgCache and beamStatus keep their defaults of null or 0.
	 */
	public CardZdxxDto(String cardNumber, boolean icCardClStatusNormal,
			boolean idNumberStatusNormal, boolean crcStatusNormal,
			boolean serialNumberStatusNormal, int icType,
			boolean icCardDataStatusNormal, boolean icCardStatusNormal,
			boolean antStatusNormal, boolean channelStatuNormal,
			boolean msiStatusNormal,
			boolean silent, boolean restrain, int kWh,
			CardGlzkDto cardGlzkDto, PowerStatusType powerStatusType,
			boolean isBlueToothOpen,boolean isRdOpen) {
		super();
		// Marks the object as built from the 4.0 argument list; the 2.1 constructor writes "2.1"
		// instead.
		this.protocalType = "4.0";
		this.cardNumber = cardNumber;
		this.icCardClStatusNormal = icCardClStatusNormal;
		this.idNumberStatusNormal = idNumberStatusNormal;
		this.crcStatusNormal = crcStatusNormal;
		this.serialNumberStatusNormal = serialNumberStatusNormal;
		this.icType = icType;
		this.icCardDataStatusNormal = icCardDataStatusNormal;
		this.icCardStatusNormal = icCardStatusNormal;
		this.antStatusNormal = antStatusNormal;
		this.channelStatuNormal = channelStatuNormal;
		this.msiStatusNormal = msiStatusNormal;
		this.silent = silent;
		this.restrain = restrain;
		this.kWh = kWh;
		this.cardGlzkDto = cardGlzkDto;
		this.powerStatusType = powerStatusType;
		this.isBlueToothOpen = isBlueToothOpen;
		this.isRdOpen = isRdOpen;
	}
	
	/**
	 * Builds the 2.1-format result from a shorter argument list. The dwMode argument must not be
	 * null, because a Java switch on a null String throws NullPointerException.
	 */
	public CardZdxxDto(String cardNumber,String userId,String dwMode, int kWh, PowerStatusType powerStatusType, boolean bluetoothStatus, CardGlzkDto cardGlzkDto) {
		super();
		this.protocalType = "2.1";
		this.cardNumber = cardNumber;
		// userId is stored as deviceId; the 4.0 constructor never sets deviceId.
		this.deviceId = userId;
		// Maps the codes "1" to "5" to their descriptions; for example, "3" stores "RDSS 定位". Any
		// other code falls to default and leaves dwMode null.
		switch (dwMode)
        {
            case "1":
                this.dwMode = "RNSS 单频定位";
            	break;
            case "2":
                this.dwMode = "RNSS双频定位";
            	break;
            case "3":
                this.dwMode = "RDSS 定位";
            	break;
            case "4":
                this.dwMode = "GPS定位";
            	break;
            case "5":
                this.dwMode = "兼容定位";
            	break;
            default:
	            break;
        }
		this.icCardClStatusNormal = icCardClStatusNormal;
		this.idNumberStatusNormal = idNumberStatusNormal;
		this.crcStatusNormal = crcStatusNormal;
		this.serialNumberStatusNormal = serialNumberStatusNormal;
		this.icType = icType;
		this.icCardDataStatusNormal = icCardDataStatusNormal;
		this.icCardStatusNormal = icCardStatusNormal;
		this.antStatusNormal = antStatusNormal;
		this.channelStatuNormal = channelStatuNormal;
		this.msiStatusNormal = msiStatusNormal;
		this.silent = silent;
		this.restrain = restrain;
		this.kWh = kWh;
		// powerStatusType, Bluetooth state and cardGlzkDto are the status values this constructor
		// copies from its arguments.
		this.powerStatusType = powerStatusType;
		// The bluetoothStatus argument fills the isBlueToothOpen field that isBlueToothOpen()
		// returns.
		this.isBlueToothOpen = bluetoothStatus;
		this.cardGlzkDto = cardGlzkDto;
		this.isRdOpen = isRdOpen;		
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public boolean isIcCardClStatusNormal() {
		return icCardClStatusNormal;
	}

	public void setIcCardClStatusNormal(boolean icCardClStatusNormal) {
		this.icCardClStatusNormal = icCardClStatusNormal;
	}

	public boolean isIdNumberStatusNormal() {
		return idNumberStatusNormal;
	}

	public void setIdNumberStatusNormal(boolean idNumberStatusNormal) {
		this.idNumberStatusNormal = idNumberStatusNormal;
	}

	public boolean isCrcStatusNormal() {
		return crcStatusNormal;
	}

	public void setCrcStatusNormal(boolean crcStatusNormal) {
		this.crcStatusNormal = crcStatusNormal;
	}

	public boolean isSerialNumberStatusNormal() {
		return serialNumberStatusNormal;
	}

	public void setSerialNumberStatusNormal(boolean serialNumberStatusNormal) {
		this.serialNumberStatusNormal = serialNumberStatusNormal;
	}

	public int getIcType() {
		return icType;
	}

	public void setIcType(int icType) {
		this.icType = icType;
	}

	public boolean isIcCardDataStatusNormal() {
		return icCardDataStatusNormal;
	}

	public void setIcCardDataStatusNormal(boolean icCardDataStatusNormal) {
		this.icCardDataStatusNormal = icCardDataStatusNormal;
	}

	public boolean isIcCardStatusNormal() {
		return icCardStatusNormal;
	}

	public void setIcCardStatusNormal(boolean icCardStatusNormal) {
		this.icCardStatusNormal = icCardStatusNormal;
	}

	public boolean isAntStatusNormal() {
		return antStatusNormal;
	}

	public void setAntStatusNormal(boolean antStatusNormal) {
		this.antStatusNormal = antStatusNormal;
	}

	/**
	 * Stores the given text as is, without the code-to-description mapping that the 2.1
	 * constructor applies.
	 */
	public void setDwMode(String dwMode) {
		this.dwMode = dwMode;
	}
	

	public String getDwMode() {
		return dwMode;
	}

	public boolean isChannelStatuNormal() {
		return channelStatuNormal;
	}

	public void setChannelStatuNormal(boolean channelStatuNormal) {
		this.channelStatuNormal = channelStatuNormal;
	}

	public boolean isMsiStatusNormal() {
		return msiStatusNormal;
	}

	public void setMsiStatusNormal(boolean msiStatusNormal) {
		this.msiStatusNormal = msiStatusNormal;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isRestrain() {
		return restrain;
	}

	public void setRestrain(boolean restrain) {
		this.restrain = restrain;
	}


	/**
	 * Returns the charge level exactly as given to a constructor or setkWh; no unit or range is
	 * checked here.
	 */
	public int getkWh() {
		return kWh;
	}

	public void setkWh(int kWh) {
		this.kWh = kWh;
	}

	public CardGlzkDto getCardGlzkDto() {
		return cardGlzkDto;
	}

	public void setCardGlzkDto(CardGlzkDto cardGlzkDto) {
		this.cardGlzkDto = cardGlzkDto;
	}

	public PowerStatusType getPowerStatusType() {
		return powerStatusType;
	}

	public void setPowerStatusType(PowerStatusType powerStatusType) {
		this.powerStatusType = powerStatusType;
	}

	public boolean isBlueToothOpen() {
		return isBlueToothOpen;
	}

	public void setBlueToothOpen(boolean isBlueToothOpen) {
		this.isBlueToothOpen = isBlueToothOpen;
	}

	public boolean isRdOpen() {
		return isRdOpen;
	}

	public void setRdOpen(boolean isRdOpen) {
		this.isRdOpen = isRdOpen;
	}

	/**
	 * Returns "4.0" or "2.1" unless setProtocalType has replaced the value.
	 */
	public String getProtocalType() {
		return protocalType;
	}

	public void setProtocalType(String protocalType) {
		this.protocalType = protocalType;
	}

	public BdSignalType getBeamStatus() {
		return beamStatus;
	}

	public void setBeamStatus(BdSignalType beamStatus) {
		this.beamStatus = beamStatus;
	}

	/**
	 * Neither constructor sets msgCache, so it reads 0 until setMsgCache runs.
	 */
	public int getMsgCache() {
		return msgCache;
	}

	public void setMsgCache(int msgCache) {
		this.msgCache = msgCache;
	}
	
	

}
