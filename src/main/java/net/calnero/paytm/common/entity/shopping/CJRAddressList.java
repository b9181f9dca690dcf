/*
 * A serializable list of addresses that is itself an ArrayList and adds no members.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRAddressList extends ArrayList<CJRAddress> implements IJRDataModel {
}
