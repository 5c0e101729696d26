/*
 * Names which control a CustomEditText listener is told was pressed.
 */
package es.jaldetra.bongoseriea.widget;

public enum CustomEditTextButton {
    BUTTON_SPEECH,
    BUTTON_NAVIGATION,
    BUTTON_BACK,
    BUTTON_CLEAR,//清空
    BUTTON_LEFT,
    BUTTON_RIGHT,
    VIEW_VISIBLE,
    VIEW_INVISIBLE
}
