/*
 * Marker for model types: every implementor becomes Serializable, so its fields must be
 * serializable too.
 */
package net.calnero.paytm.common.entity;

import java.io.Serializable;

public interface IJRDataModel extends Serializable {
}
