// Stand-in for the IDE platform (stubs/): localisation markers with no effect.
package com.intellij.openapi.util

@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.LOCAL_VARIABLE)
annotation class NlsSafe

object NlsContexts {
  @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER) annotation class Label
  @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER) annotation class Button
  annotation class NotificationContent
  annotation class NotificationTitle
  annotation class PopupContent
}

object NlsActions {
  annotation class ActionText
}
