// Plain stand-in for the app's backend: the D2H customer lookup (by customer id or registered mobile) on port 4459.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

/** Answers in the shape CustomerResponseParser reads; an unknown customer gets requeststatus "-1". */
final class D2hApi {

    static final int PORT = 4459;

    private D2hApi() {
    }

    static void register() {
        StubServer.route(StubServer.IP, "/MMS/dthdetailsbyid", call -> lookup(call, "CustomerID"));
        StubServer.route(StubServer.IP, "/MMS/dthdetails", call -> lookup(call, "RTN"));
    }

    /** parameterlist=<id or mobile>,<request id>: the customer whose CustomerID (or RTN1/RTN2) is the first field. */
    private static void lookup(Call call, String key) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        String list = call.param("parameterlist");
        String asked = list == null ? "" : list.split(",")[0].trim();
        for (JsonElement element : StubServer.data("recharge-customers.json").getAsJsonObject().getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            boolean match = key.equals("RTN") ? asked.equals(text(customer, "RTN1")) || asked.equals(text(customer, "RTN2"))
                    : asked.equals(text(customer, "CustomerID"));
            if (match && !asked.isEmpty()) {
                call.reply(200, found(customer));
                return;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("requeststatus", "-1");
        reply.addProperty("message", (key.equals("RTN") ? "No customer is registered with mobile " : "No customer with id ")
                + asked + ".");
        call.reply(200, reply);
    }

    private static String text(JsonObject customer, String name) {
        JsonElement value = customer.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject found(JsonObject customer) {
        JsonObject light = new JsonObject();
        for (String name : new String[] {"Balance", "BigCity", "DateofBirth", "DisconnectionDate", "FirstName",
                "Language", "MiddleName", "NextRechargeDate", "PostalCode", "SmallCity", "Status", "Street",
                "SurtName", "Title", "Type"}) {
            JsonElement value = customer.get(name);
            light.add(name, value == null ? JsonNull.INSTANCE : value);
        }
        light.addProperty("Class", "Residential");
        light.add("Exception", JsonNull.INSTANCE);
        light.add("IsException", JsonNull.INSTANCE);
        light.add("ResponseID", JsonNull.INSTANCE);
        light.add("Id", customer.get("CustomerID"));
        JsonObject rtn = new JsonObject();
        rtn.add("RTN1", customer.get("RTN1"));
        rtn.add("RTN2", customer.get("RTN2"));
        String requestId = UUID.randomUUID().toString();
        JsonObject result = new JsonObject();
        result.add("CustomerDetailLight", light);
        result.add("CustomerID", customer.get("CustomerID"));
        result.add("CustomerRTN", rtn);
        result.addProperty("Message", "Success.");
        result.add("Packages", customer.get("Packages"));
        result.add("PincodeDetails", JsonNull.INSTANCE);
        result.add("RechargeDetails", JsonNull.INSTANCE);
        result.addProperty("RequestID", requestId);
        result.addProperty("ResponseCode", 0);
        result.addProperty("ResponseID", requestId);
        JsonObject reply = new JsonObject();
        reply.add("GetCustomerDetailsByCustomerIDWithResponseIDResult", result);
        reply.addProperty("requeststatus", "1000");
        return reply;
    }
}
