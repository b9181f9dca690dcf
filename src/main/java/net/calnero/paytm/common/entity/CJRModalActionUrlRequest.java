/*
 * Adds nothing to CJRActionUrlRequest; it gives modal buttons their own request type.
 */
package net.calnero.paytm.common.entity;

public class CJRModalActionUrlRequest extends CJRActionUrlRequest {
}
