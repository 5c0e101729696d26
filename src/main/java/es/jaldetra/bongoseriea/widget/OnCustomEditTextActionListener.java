/*
 * Receives the button a CustomEditText reports when a finger lifts.
 */
package es.jaldetra.bongoseriea.widget;

public interface OnCustomEditTextActionListener {
    void onButtonClicked(CustomEditTextButton button);
}
