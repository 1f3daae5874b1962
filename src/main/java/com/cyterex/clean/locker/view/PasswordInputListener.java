package com.cyterex.clean.locker.view;

/**
 * Key events of PasswordView.
 */
public interface PasswordInputListener {

    /** The typed digits changed to text. */
    void onInputChanged(String text);

    /** OK was pressed. */
    void onConfirm();

    /** OK was long-pressed. */
    void onConfirmLong();

    /** Backspace removed the last digit. */
    void onDelete();

    /** Backspace was long-pressed and cleared the input. */
    void onDeleteLong();

    /** The first digit of a new input is about to be typed. */
    void onInputStarted();
}
