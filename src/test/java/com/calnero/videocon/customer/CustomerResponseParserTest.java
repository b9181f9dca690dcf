/*
 * Tests CustomerResponseParser.parseCustomerDetail on raw reply strings: a full reply, one missing
 * its Message key, and one with a different status. Each test builds the JSON around RESULT and
 * checks fields of the CustomerDetail that comes back. The tests run under Robolectric with a
 * plain Application.
 */
package com.calnero.videocon.customer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerResponseParserTest {

    /**
     * The result object without its closing brace, so each test can add keys such as Message
     * before closing it.
     */
    private static final String RESULT = "{\"CustomerDetailLight\":{\"Balance\":-25.26,\"BigCity\":\"PUNE\","
            + "\"Class\":\"Residential\",\"DateofBirth\":\"01-Jan-1980\",\"DisconnectionDate\":\"06-Feb-2015\","
            + "\"Exception\":null,\"FirstName\":\"ASHA\",\"Id\":1001,\"IsException\":null,\"Language\":\"Hindi\","
            + "\"MiddleName\":\"\",\"NextRechargeDate\":\"06-Feb-2015\",\"PostalCode\":\"411001\","
            + "\"ResponseID\":null,\"SmallCity\":\"PUNE\",\"Status\":\"Active\",\"Street\":\"MG ROAD\","
            + "\"SurtName\":\"K\",\"Title\":null,\"Type\":\"Normal\"},"
            + "\"CustomerID\":\"1001\",\"CustomerRTN\":{\"RTN1\":\"9000000001\",\"RTN2\":\"9000000002\"},"
            + "\"Packages\":[{\"CategoryID\":1,\"CategoryName\":\"Basic Package\","
            + "\"LTRList\":[{\"FreeDays\":\"4\",\"Name\":\"3MONTHS\",\"Price\":\"540\"},"
            + "{\"FreeDays\":\"14\",\"Name\":\"6MONTHS\",\"Price\":\"1080\"}],"
            + "\"PackageID\":182,\"PackageName\":\"SILVER\",\"Price\":200}],"
            + "\"PincodeDetails\":null,\"RechargeDetails\":null,\"RequestID\":\"201503021254\","
            + "\"ResponseCode\":0,\"ResponseID\":\"r-1\"";

    @Test
    public void replyGivesCustomerPackagesAndBalance() {
        // RESULT plus Message closes the result object, and requeststatus then closes the outer
        // one, giving complete JSON.
        CustomerDetail detail = CustomerResponseParser.parseCustomerDetail(
                "{\"GetCustomerDetailsByCustomerIDWithResponseIDResult\":" + RESULT
                        + ",\"Message\":\"Success.\"},\"requeststatus\":\"1000\"}");

        assertEquals("1000", detail.getRequeststatus());
        assertEquals("1001", detail.getCustomerId());
        // Balance arrives as the number -25.26 and is read back as the string "-25.26".
        assertEquals("-25.26", detail.getBalance());
        assertEquals(1, detail.getPackages().size());
        PackageDetail pack = detail.getPackages().get(0);
        assertEquals("SILVER", pack.getPackageName());
        // The parser is expected to turn "6MONTHS" into "6 MONTHS", while the price stays the raw
        // string "1080".
        assertEquals("6 MONTHS", pack.getLtrList().get(1).getName());
        assertEquals("1080", pack.getLtrList().get(1).getPrice());
    }

    @Test
    public void replyWithMissingKeyGivesErrorStatus() {
        CustomerDetail detail = CustomerResponseParser.parseCustomerDetail(
                "{\"GetCustomerDetailsByCustomerIDWithResponseIDResult\":" + RESULT
                        + "},\"requeststatus\":\"1000\"}");

        // Without the Message key, the parser reports status "99" even though the reply says
        // "1000".
        assertEquals("99", detail.getRequeststatus());
    }

    @Test
    public void otherStatusKeepsItAndTheServerMessage() {
        CustomerDetail detail = CustomerResponseParser.parseCustomerDetail(
                "{\"requeststatus\":\"1002\",\"message\":\"Invalid customer id\"}");

        assertEquals("1002", detail.getRequeststatus());
        // A status other than "1000" is kept as given, and the server's message is passed through.
        assertEquals("Invalid customer id", detail.getErrorMessage());
    }
}
