/*
 * Checks that JsonResponse keeps the data field raw. getData() returns object data as compact JSON
 * and string data as plain text. The typed getData overloads parse the data into the type the
 * caller asks for. When the field is absent, all of them return null.
 */
package com.ralnolio.familyhealth.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.net.bean.JsonResponse;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JsonResponseTest {
    private final Gson gson = new Gson();

    @Test
    public void dataIsReadAsTheTypeTheCallerAsks() {
        JsonResponse object = gson.fromJson("{\"code\":\"000\",\"msg\":\"ok\",\"data\":{\"eventId\":3}}", JsonResponse.class);
        assertEquals("000", object.getCode());
        assertEquals("ok", object.getMsg());
        HashMap<String, Integer> map = object.getData(new TypeToken<HashMap<String, Integer>>() {
        });
        assertEquals(3, (int) map.get("eventId"));
        // Object data is given back re-serialised as compact JSON, not as a parsed map.
        assertEquals("{\"eventId\":3}", object.getData());

        JsonResponse list = gson.fromJson("{\"code\":\"000\",\"data\":[\"a\",\"b\"]}", JsonResponse.class);
        List<String> items = list.getData(new TypeToken<List<String>>() {
        });
        assertEquals(2, items.size());

        JsonResponse text = gson.fromJson("{\"code\":\"000\",\"data\":\"im_42\"}", JsonResponse.class);
        // A JSON string comes back as its unquoted text.
        assertEquals("im_42", text.getData());
    }

    @Test
    public void missingDataReadsAsNull() {
        // This error response has no data field, so it checks both the untyped and the typed
        // getters.
        JsonResponse empty = gson.fromJson("{\"code\":\"010\",\"msg\":\"x\"}", JsonResponse.class);
        assertNull(empty.getData());
        assertNull(empty.getData(HashMap.class));
        assertNull(empty.getData(new TypeToken<List<String>>() {
        }));
    }
}
