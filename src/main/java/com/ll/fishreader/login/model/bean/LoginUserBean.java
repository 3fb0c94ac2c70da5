/*
 * Gson model for the user fields shared by every login and profile reply. sex and type arrive as
 * strings and are converted only when read, through getGender and getType. update() hands this
 * object to LoginManager as the current user's info.
 */
package com.ll.fishreader.login.model.bean;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.constants.UserGender;

public class LoginUserBean {
	@SerializedName("uid") private String uid;
	@SerializedName("nick_name") private String nickname;
    @SerializedName("avatar") private String avatar;
    @SerializedName("birthday") private String birthday;
    @SerializedName("sex") private String sex;
    @SerializedName("type") private String type;

	/**
	 * Unlike the other fields, local_login_type is an int. It stays 0 when the JSON omits it.
	 */
	@SerializedName("local_login_type")
	private int localLoginType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Parses sex as a number and asks UserGender for the match, so "1" becomes
	 * UserGender.getGender(1). A null or non-numeric sex such as "m" makes parseInt throw, and the
	 * catch turns that, or anything getGender throws, into UNDEFINED.
	 */
	public UserGender getGender() {
		try {
			return UserGender.getGender(Integer.parseInt(sex));
		} catch (Throwable e) {
		}
		return UserGender.UNDEFINED;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getLocalLoginType() {
		return localLoginType;
	}

	public void setLocalLoginType(int localLoginType) {
		this.localLoginType = localLoginType;
	}

	// Maps the "type" string to its number, -1 for any other value
	public int getType() {
        // A null type makes the string switch throw NullPointerException rather than return -1.
        switch (type) {
            case "1":
                return 1;
            case "2":
                return 2;
            case "3":
                return 3;
            case "0":
            	return 0;
        }
        return -1;
    }

	/**
	 * Stores this user again as the signed-in one.
	 */
	public void update() {
		// Passes this same object to LoginManager, so changes made through the setters before this
		// call are included.
		LoginManager.getInstance().setUserInfo(this);
	}

	@Override
	public String toString() {
		// Prints only uid, nickname and localLoginType. Avatar, birthday, sex and type are left
		// out.
		return "LoginUserBean{" +
				"uid='" + uid + '\'' +
				", nickname='" + nickname + '\'' +
				", localLoginType=" + localLoginType +
				'}';
	}
}
