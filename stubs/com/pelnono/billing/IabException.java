/* Stand-in for Google Play in-app billing (not rebuilt here): a failed billing call. */
package com.pelnono.billing;

/**
 * Carries no IabResult, unlike the library's exception, whose constructors take one.
 */
public class IabException extends Exception {
}
