/*
 * Serves MainActivityTest and replays scripted calls. send delivers one call and drains the main
 * looper, so a terminal reply arrives before it returns; a call that starts the KOVAN app is
 * answered only when answerKovan hands that activity's result back. run does the two in that order
 * for each line of the file and prints each reply as it comes.
 */
package com.lorravio.mopo_order_tab;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kovan.VposAuthActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start: Android launches MainActivity, and this plays the Dart side. It reads method
 * calls from the file that the property "calls" names, one a line (the method name, then its
 * arguments as JSON), sends each on the payment channel and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelExample {

    /** Sends one call on the payment channel and lets the terminal's answer arrive. */
    static void send(MainActivity activity, String method, Object arguments, MethodChannel.Result result) {
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("com.lorravio.payment", new MethodCall(method, arguments), result);
        // Runs what was posted to the main looper, such as PosTerminal's answer, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where MainActivity has launched the KOVAN app, runs it and hands its result back. */
    static ShadowActivity.IntentForResult answerKovan(MainActivity activity) {
        // Takes the next activity started for result; null after a call that launched none, and
        // then nothing runs.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        if (launched != null) {
            // VposAuthActivity sets its result and finishes in onCreate, so its result code and
            // data are ready once setup returns; it gets a copy of the launched Intent.
            ShadowActivity kovan = shadowOf(Robolectric.buildActivity(VposAuthActivity.class, new Intent(launched.intent)).setup().get());
            // receiveResult finds the request code of that Intent and delivers the result to the
            // activity's onActivityResult.
            shadowOf(activity).receiveResult(launched.intent, kovan.getResultCode(), kovan.getResultIntent());
        }
        return launched;
    }

    /**
     * An empty string gives no arguments, a JSON object a Map of its top-level keys, and any other
     * value, such as the string "JTNET", is passed as is.
     */
    private static Object arguments(String json) throws Exception {
        if (json.isEmpty()) {
            return null;
        }
        Object value = new JSONTokener(json).nextValue();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        }
        return value;
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Splits at the first whitespace only, so the JSON keeps its spaces: init_payment
            // "JTNET" gives method init_payment and argument JTNET.
            String[] parts = line.split("\\s+", 2);
            String method = parts[0];
            System.out.println("> " + line);
            send(activity, method, arguments(parts.length > 1 ? parts[1] : ""), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("< " + method + " success " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println("< " + method + " error " + errorCode + " " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    System.out.println("< " + method + " notImplemented");
                }
            });
            answerKovan(activity);
        }
    }
}
