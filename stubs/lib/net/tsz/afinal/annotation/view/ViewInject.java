/*
 * Stand-in for the afinal library (net.tsz.afinal), which no package registry here serves.
 * Written from the app's callers: only the attributes they use.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a FinalActivity to be filled with findViewById(id) once the content view is
 * set. click names a public method of the activity taking a View; itemClick one taking
 * (AdapterView, View, int, long).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";

	/**
	 * afinal's longClick, itemLongClick and select attributes are absent here.
	 */
	String itemClick() default "";
}
