// Stand-in for the annotations library (stubs/): marks a string's language; no effect.
package org.intellij.lang.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.VALUE_PARAMETER)
annotation class Language(val value: String)
