/*
 * Declares no members of its own and adds nothing beyond implementing IJRDataModel.
 */
package net.calnero.paytm.common.entity;

public class CJREmailVerificationStatus implements IJRDataModel {
}
