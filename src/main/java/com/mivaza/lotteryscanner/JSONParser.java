package com.mivaza.lotteryscanner;

import org.json.JSONObject;

// Reads the first service's answer (www.searchupc.com, request_type=3): key "0" holds the first result.
// A field that is absent reads as "".
public class JSONParser {
    JSONObject result;

    public JSONParser(JSONObject jsonObject) {
        JSONObject first = jsonObject.optJSONObject("0");
        result = first != null ? first : new JSONObject();
    }

    public String getProductname() {
        return result.optString("productname");
    }

    public String getImageurl() {
        return result.optString("imageurl");
    }

    public String getPrice() {
        return result.optString("price");
    }

    public String getCurrency() {
        return result.optString("currency");
    }
}
