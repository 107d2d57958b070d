// Stand-in for xUtils 2.x @OnClick: marks a method m(View) that ViewUtils.inject wires as the click listener of the given ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {

    /**
     * Ids of the views whose clicks call the annotated method with the clicked view.
     */
    int[] value();
}
