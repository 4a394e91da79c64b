/*
 * Adds nothing to ShaiDan; it exists as a separate type with identical fields.
 */
package com.elraren.didi.app.bean;

/**
 * 某商品的晒单：字段与晒单相同
 */
public class ShaiDanForGoods extends ShaiDan {

	private static final long serialVersionUID = 1L;
}
