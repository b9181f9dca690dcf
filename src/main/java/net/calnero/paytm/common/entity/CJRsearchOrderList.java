/*
 * A distinct type for searched orders that adds no members to its parent list.
 */
package net.calnero.paytm.common.entity;

public class CJRsearchOrderList extends CJROrderList {
}
