package com.daldelio.egovmagazine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helpers: waiting for the app's background work, reading the stub server's state, binding a
 * list row.
 */
final class Stub {

    private Stub() {
    }

    /** Runs the main looper until the condition holds; AsyncTasks and image loads run on real threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** What the stub server has received: registrations, wishes and the API requests. */
    static JSONObject state() throws Exception {
        try (InputStream in = new URL("http://magazine.example/_stub/state").openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** The number of API requests the stub has seen for this endpoint. */
    static int requests(String endpoint) throws Exception {
        JSONArray requests = state().getJSONArray("requests");
        int n = 0;
        for (int i = 0; i < requests.length(); i++) {
            n += requests.getJSONObject(i).getString("path").endsWith(endpoint) ? 1 : 0;
        }
        return n;
    }

    /** The row view the list's adapter makes for this position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
