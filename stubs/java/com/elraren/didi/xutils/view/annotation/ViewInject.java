/*
 * Stands in for the ViewInject annotation of the app's vendored xUtils copy (not in the first commit):
 * marks a field that ViewUtils.inject fills with the view of the given id.
 */
package com.elraren.didi.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
