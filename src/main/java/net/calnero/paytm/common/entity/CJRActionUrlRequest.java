/*
 * Holds an action-URL request: a map of request values keyed by any object, plus an IP address, a
 * platform name, an operation type and metadata text, each read through a getter.
 */
package net.calnero.paytm.common.entity;

import java.util.HashMap;

public class CJRActionUrlRequest implements IJRDataModel {

    private HashMap<Object, Object> request;
    private String ipAddress;
    private String platformName;
    private String operationType;
    private String metadata;

    public HashMap<Object, Object> getRequest() { return request; }
    public String getIpAddress() { return ipAddress; }
    public String getPlatformName() { return platformName; }
    public String getOperationType() { return operationType; }
    public String getMetadata() { return metadata; }
}
