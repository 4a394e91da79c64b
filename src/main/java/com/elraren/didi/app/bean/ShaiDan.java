/*
 * Holds one shared-win post: its text and pictures, the poster, the product and period it
 * concerns, and its comment, like, review and points data. Most fields are read-only; only the
 * comment count, the like count and the liked flag have setters, so those three can be changed
 * locally after a comment or a like without reloading the post.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 晒单
 */
public class ShaiDan implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 晒单ID */
	String id;
	/** 标题 */
	String title;
	/** 内容 */
	String content;
	/** 晒单时间（日期或毫秒数） */
	String created_at;
	/** 图片文件名 */
	ArrayList<String> pictures;
	/** 首图 */
	String header_image;
	/** 头像文件名 */
	String user_avatar;
	/** 用户名 */
	String user_name;
	/** 用户ID */
	String user_id;
	/** 个人主页ID */
	String user_home_id;
	/** 期数 */
	String period_number;
	/** 商品名称 */
	String product_name;
	/** 参与人次 */
	String user_buy_num;
	/** 评论数 */
	String comment_num;
	/** 点赞数 */
	int up_num;
	/** 是否已赞：0 否 */
	int is_up;
	/** 审核：0 审核中，1 通过，2 未通过 */
	int is_pass;
	/** 获得的积分 */
	String point;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public ArrayList<String> getPictures() {
		return pictures;
	}

	public String getHeader_image() {
		return header_image;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_home_id() {
		return user_home_id;
	}

	public String getPeriod_number() {
		return period_number;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getUser_buy_num() {
		return user_buy_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	/**
	 * comment_num is text while up_num is an int, so raising the comment count means parsing the
	 * current value, adding one and turning the result back into a string.
	 */
	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public int getUp_num() {
		return up_num;
	}

	public void setUp_num(int up_num) {
		this.up_num = up_num;
	}

	public int getIs_up() {
		return is_up;
	}

	/**
	 * Nothing ties is_up to up_num; when a like is toggled, set both, or the flag and the count
	 * will disagree.
	 */
	public void setIs_up(int is_up) {
		this.is_up = is_up;
	}

	public int getIs_pass() {
		return is_pass;
	}

	public String getPoint() {
		return point;
	}
}
