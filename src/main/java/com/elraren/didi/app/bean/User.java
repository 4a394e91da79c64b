/*
 * Holds a user's profile with a nested Level for rank and progress. Identity fields such as id,
 * home_id and username are read-only, while nickname, email, phone, avatar, point and money have
 * setters, so a held copy can be patched after an edit, a binding, an upload or a balance change
 * instead of being reloaded. Point and money stay strings, and level is null unless it was filled.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 用户信息（登录、注册、个人资料接口的 userinfo；以 JSON 存在偏好设置 KEY_USER 下）
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用户ID */
	String id;
	/** 个人主页ID */
	String home_id;
	/** 用户名 */
	String username;
	/** 昵称 */
	String nickname;
	/** 邮箱 */
	String email;
	/** 手机号（没有绑定时为空） */
	String phone;
	/** 头像文件名（拼在 HOME_USER_IMG_WEBSITE 后） */
	String avatar;
	/** 性别：1 男，2 女，3 保密 */
	int sex;
	/** 生日 */
	String birthday;
	/** QQ */
	String qq;
	/** 现居地 */
	String livecityname;
	/** 家乡（"省,市"） */
	String hometownname;
	/** 签名 */
	String intro;
	/** 经验值 */
	String experience;
	/** 积分 */
	String point;
	/** 余额（夺宝币） */
	String money;
	/** 等级 */
	Level level;

	public String getId() {
		return id;
	}

	public String getHome_id() {
		return home_id;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * An unset sex reads 0, which is none of the listed values 1, 2 or 3, so a display must handle
	 * it separately.
	 */
	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getQq() {
		return qq;
	}

	public String getLivecityname() {
		return livecityname;
	}

	public String getHometownname() {
		return hometownname;
	}

	public String getIntro() {
		return intro;
	}

	public String getExperience() {
		return experience;
	}

	public String getPoint() {
		return point;
	}

	/**
	 * point and money are strings, so updating either after a purchase means formatting the new
	 * total as text; nothing here adds or checks the value.
	 */
	public void setPoint(String point) {
		this.point = point;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * Null unless a level object was filled in, so check it before reading its name or picture.
	 */
	public Level getLevel() {
		return level;
	}

	/**
	 * 用户等级
	 */
	public static class Level implements Serializable {

		/**
		 * remain_expr and the other level fields are text, so any progress arithmetic must parse
		 * them first.
		 */
		private static final long serialVersionUID = 1L;

		/** 等级名称 */
		String name;
		/** 等级图标地址 */
		String pic;
		/** 下一等级名称 */
		String next_level;
		/** 升到下一等级还需的经验值 */
		String remain_expr;

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}

		public String getNext_level() {
			return next_level;
		}

		public String getRemain_expr() {
			return remain_expr;
		}
	}
}
