/*
 * Replacement for the Firebase Realtime Database SDK's annotation (see FirebaseDatabase): stored
 * keys without a matching field are skipped when reading into the class.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
