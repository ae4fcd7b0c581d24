/*
 * Carries the outcome of a user login as plain fields with matching accessors. These are a success
 * flag with its message, the user's name, the server card number, the SOS and location
 * frequencies, the card balance, three emergency contacts as name and phone pairs, and whether the
 * login went over the network. Numbers default to 0, booleans to false and strings to null.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;

/**
 * 登录回执
 */
public class LoginReceiptDto implements Serializable {
    /**
     * false until setSuccess(true) is called, so a receipt that was never filled reads as a failed
     * login.
     */
    private boolean success;//用户登录成功标记
    private String message;//成功标记信息
    private String name;//用户名字
    private String serverCardNumber;//服务器卡号
    /**
     * Both frequencies are plain ints; no unit or range is enforced here.
     */
    private int sosFreq;//SOS频度
    private int locationFreq;//定位频度
    private float balance;//卡余额
    /**
     * Contacts are numbered 1 to 3, and each name pairs with the mobile number of the same index,
     * for example sosName2 with sosMob2. Any slot may be null.
     */
    private String sosName1;//联系人1名字
    private String sosMob1 ;//联系人1手机号
    private String sosName2;//联系人2名字
    private String sosMob2 ;//联系人2手机号
    private String sosName3;//联系人3名字
    private String sosMob3 ;//联系人3手机号
    /**
     * Set through setNetworkLogin and read through isNetworkLogin; it defaults to false.
     */
    private  boolean networkLogin;//是否网络登录
    
    
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerCardNumber() {
        return serverCardNumber;
    }

    public void setServerCardNumber(String serverCardNumber) {
        this.serverCardNumber = serverCardNumber;
    }

    public int getSosFreq() {
        return sosFreq;
    }

    public void setSosFreq(int sosFreq) {
        this.sosFreq = sosFreq;
    }

    public int getLocationFreq() {
        return locationFreq;
    }

    public void setLocationFreq(int locationFreq) {
        this.locationFreq = locationFreq;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

	public String getSosName3() {
		return sosName3;
	}

	public void setSosName3(String sosName3) {
		this.sosName3 = sosName3;
	}

	public String getSosMob1() {
		return sosMob1;
	}

	public void setSosMob1(String sosMob1) {
		this.sosMob1 = sosMob1;
	}

	public String getSosMob3() {
		return sosMob3;
	}

	public void setSosMob3(String sosMob3) {
		this.sosMob3 = sosMob3;
	}

	public String getSosMob2() {
		return sosMob2;
	}

	public void setSosMob2(String sosMob2) {
		this.sosMob2 = sosMob2;
	}

	public String getSosName2() {
		return sosName2;
	}

	public void setSosName2(String sosName2) {
		this.sosName2 = sosName2;
	}

	public String getSosName1() {
		return sosName1;
	}

	public void setSosName1(String sosName1) {
		this.sosName1 = sosName1;
	}

	public boolean isNetworkLogin() {
		return networkLogin;
	}

	public void setNetworkLogin(boolean networkLogin) {
		this.networkLogin = networkLogin;
	}
	
    
    
}
