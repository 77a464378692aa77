package app.payload;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the body of a verified push payload: the text is "header.body", the body base64url-coded
 * JSON whose members are the payload's fields by name.
 */
final class PayloadBody {
    private PayloadBody() {
    }

    static JSONObject read(String signedText) throws JSONException {
        String body = signedText.substring(signedText.indexOf('.') + 1);
        return new JSONObject(new String(Base64.decode(body, Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    static String string(JSONObject body, String name) {
        return body.isNull(name) ? null : body.optString(name);
    }

    static String[] strings(JSONObject body, String name) {
        JSONArray values = body.optJSONArray(name);
        if (values == null) {
            return null;
        }
        String[] result = new String[values.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.optString(i);
        }
        return result;
    }
}
