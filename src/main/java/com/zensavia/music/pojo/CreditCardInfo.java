/*
 * Declares CreditCardInfo as an empty class with no fields or methods.
 */
package com.zensavia.music.pojo;

public class CreditCardInfo {

}
