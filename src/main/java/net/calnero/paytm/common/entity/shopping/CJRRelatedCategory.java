/*
 * A related category carries only what CJRItem gives it and adds no fields or methods.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.CJRItem;

public class CJRRelatedCategory extends CJRItem {
}
