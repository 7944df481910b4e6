package com.mivaza.lotteryscanner;

import org.json.JSONObject;

// Reads the fallback service's answer (api.upcdatabase.org): a flat object with valid, description, avg_price,
// or valid "false" and a reason for an unknown code. A field that is absent reads as "".
public class JSONNewParser {
    JSONObject result;

    public JSONNewParser(JSONObject jsonObject) {
        result = jsonObject;
    }

    public String getDescription() {
        return result.optString("description");
    }

    public String getPrice() {
        return result.optString("avg_price");
    }
}
