/*
 * Describes one won or awarded item together with its order: ids, period, lucky code, timing,
 * entry counts, delivery and reward details. Every field is read-only through getters except the
 * order status and its display name, which have setters so they can change after the object is
 * filled. The int fields such as status, delivery_id and par_value read 0 when never set, while
 * unset string fields stay null.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 获得的商品（中奖记录、活动奖品）
 */
public class GetGoods implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 订单ID */
	String order_id;
	/** 期数ID */
	String period_id;
	/** 商品ID */
	String goods_id;
	/** 商品名称 */
	String goods_name;
	/** 商品图片 */
	String goods_picture;
	/** 期数 */
	String period_number;
	/** 幸运号码 */
	String lucky_code;
	/** 揭晓时间 */
	String raff_time;
	/** 截止时间 */
	String end_time;
	/** 参与人次 */
	String buy_num;
	/** 订单状态 */
	int status;
	/** 订单状态名称 */
	String status_name;
	/** 发货方式（实物、虚拟卡、直充等） */
	int delivery_id;
	/** 面值 */
	int par_value;
	/** 是否可晒单 */
	int allow_share;
	/** 限购人次 */
	int limit_num;
	/** 单价 */
	int buy_unit;
	/** 充值面值（作为字符串传给提交账号页） */
	String face_value;
	/** 领奖方式："1" 直接充值，"2" 兑换网页 */
	String status_type;
	/** 提示文字 */
	String tips_content;
	/** 提示图片 */
	String tips_img;

	public String getOrder_id() {
		return order_id;
	}

	public String getPeriod_id() {
		return period_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_picture() {
		return goods_picture;
	}

	public String getPeriod_number() {
		return period_number;
	}

	public String getLucky_code() {
		return lucky_code;
	}

	public String getRaff_time() {
		return raff_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Updates only the numeric status and leaves status_name as it was, so call setStatus_name as
	 * well when the displayed text has to match the new value.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public int getDelivery_id() {
		return delivery_id;
	}

	public int getPar_value() {
		return par_value;
	}

	public int getAllow_share() {
		return allow_share;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public int getBuy_unit() {
		return buy_unit;
	}

	public String getFace_value() {
		return face_value;
	}

	public String getStatus_type() {
		return status_type;
	}

	public String getTips_content() {
		return tips_content;
	}

	public String getTips_img() {
		return tips_img;
	}
}
