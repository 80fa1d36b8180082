package kz.lanlerix.DialerOne.utils;

/**
 * Empty placeholder class.
 */
public class DoPhoneNumberFormattingTextWatcher {
}
