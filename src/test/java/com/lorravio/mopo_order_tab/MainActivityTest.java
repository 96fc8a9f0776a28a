/*
 * Drives MainActivity's payment channel as the Dart side would and checks the replies on the JTNET
 * terminal path and the KOVAN app path. Each test builds a fresh activity, sends calls through
 * PaymentChannelExample.send and reads a Replies recorder. JTNET calls need init_payment first and
 * are answered once send has run the main looper; KOVAN calls start another activity for result,
 * so their reply is read only after its result is handed back.
 */
package com.lorravio.mopo_order_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import terminal.PosTerminal;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String TERMINAL_ID = "DPT0TEST03";

    private MainActivity activity;

    /** Records what comes back to the Dart side, a line a reply. */
    private static final class Replies implements MethodChannel.Result {
        /**
         * One entry per callback, so comparing the whole list with a one-item list proves the call
         * was answered exactly once.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void success(Object result) {
            got.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Errors are flattened to "error CODE MESSAGE" so a test can compare them with one
            // literal; the details are dropped.
            got.add("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            got.add("notImplemented");
        }

        /**
         * Casts the first reply; it throws when nothing came back or when that reply was an error
         * or notImplemented string.
         */
        @SuppressWarnings("unchecked")
        Map<Object, Object> map() {
            return (Map<Object, Object>) got.get(0);
        }
    }

    @Before
    public void startApp() {
        // setup() takes the activity through create to resume, so the engine exists and
        // configureFlutterEngine has run before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The terminal stand-in is static and outlives each test: start every test without it.
        PosTerminal.initialize(activity);
        // initialize comes first because getInstance throws while no instance exists.
        PosTerminal.getInstance().disconnect(activity);
    }

    private Replies call(String method, Object arguments) {
        Replies replies = new Replies();
        PaymentChannelExample.send(activity, method, arguments, replies);
        return replies;
    }

    /**
     * One payment of 10000, supply 9091 plus tax 909, other amounts 0; the two arguments pick the
     * kind, e.g. CREDIT with "" or MOBILE with KAKAO.
     */
    private static Map<String, Object> payment(String payMethod, String paySubMethod) {
        Map<String, Object> args = new HashMap<>();
        args.put("pay_method", payMethod);
        args.put("pay_sub_method", paySubMethod);
        args.put("tot_amt", 10000);
        args.put("sup_amt", 9091);
        args.put("tax_amt", 909);
        args.put("ins_mon", 0);
        args.put("svc_amt", 0);
        args.put("duty_amt", 0);
        args.put("terminal_id", TERMINAL_ID);
        args.put("business_no", "1234567890");
        args.put("scan_value", "281006020000000000");
        return args;
    }

    @Test
    public void vanListNamesTheThreeVans() {
        Map<Object, Object> vans = call("van_list", null).map();
        assertEquals(3, vans.size());
        assertEquals("JTNET 나이스페이먼츠", vans.get("JTNET"));
        assertEquals("KICC 한국정보통신", vans.get("KICC"));
        assertEquals("KOVAN 코밴", vans.get("KOVAN"));
    }

    @Test
    public void jtnetCreditAndCashApprovalsAreParsedFromTheTerminalReply() {
        assertEquals("JTNET", call("init_payment", "JTNET").got.get(0));
        Map<Object, Object> result = call("JTNET_approval", payment("CREDIT", "")).map();
        assertEquals("Y", result.get("res_suc"));
        assertEquals("0000", result.get("res_code"));
        // PosTerminal copies the request's first four characters into its reply, so this checks
        // the pay code MainActivity chose for a credit approval.
        assertEquals("1010", result.get("pay_code"));
        assertEquals(TERMINAL_ID, result.get("res_terminal_id"));
        // PosTerminal's approval counter is static and keeps rising across tests, so only the
        // format is checked: twelve digits here.
        assertTrue(result.get("res_approval_num").toString().matches("\\d{12}"));
        // PosTerminal gives this time with a two-digit year, so the leading 20 shows the century
        // was added.
        assertTrue(result.get("res_approval_datetime").toString().matches("20\\d{12}"));
        Map<Object, Object> cash = call("JTNET_approval", payment("CASH", "PERSONAL")).map();
        assertEquals("5010", cash.get("pay_code"));
        assertTrue(cash.get("res_approval_num").toString().matches("\\d{12}"));
        assertTrue(cash.get("res_approval_datetime").toString().matches("20\\d{12}"));
    }

    @Test
    public void jtnetKakaoApprovalHasATenDigitNumber() {
        call("init_payment", "JTNET");
        Map<Object, Object> result = call("JTNET_approval", payment("MOBILE", "KAKAO")).map();
        assertEquals("8040", result.get("pay_code"));
        // For pay code 8040 PosTerminal sends a ten-digit number and a four-digit year, yet the
        // time must still read as 20 plus twelve digits.
        assertTrue(result.get("res_approval_num").toString().matches("\\d{10}"));
        assertTrue(result.get("res_approval_datetime").toString().matches("20\\d{12}"));
    }

    @Test
    public void jtnetCreditCancelGivesTheTimeWithItsCentury() {
        call("init_payment", "JTNET");
        Map<String, Object> args = payment("CREDIT", "");
        // The six-digit date and twelve-digit number of the approval being cancelled.
        args.put("approval_date", "261216");
        args.put("approval_num", "000000000001");
        Map<Object, Object> result = call("JTNET_cancel", args).map();
        assertEquals("Y", result.get("res_suc"));
        assertEquals("1050", result.get("pay_code"));
        assertTrue(result.get("res_approval_datetime").toString().matches("20\\d{12}"));
    }

    @Test
    public void aMethodNoBranchTakesIsNotImplemented() {
        // The channel has a handler, as the other tests show, so this notImplemented comes from
        // MainActivity taking no branch for KICC.
        assertEquals("notImplemented", call("KICC_approval", payment("CREDIT", "")).got.get(0));
    }

    @Test
    public void jtnetBeforeInitPaymentAsksForInitialisationOnce() {
        assertEquals(List.of("error 사용불가 JTNET 초기화가 필요합니다."),
                call("JTNET_approval", payment("CREDIT", "")).got);
        Map<String, Object> args = payment("CREDIT", "");
        args.put("approval_date", "261216");
        args.put("approval_num", "000000000001");
        assertEquals(List.of("error 사용불가 JTNET 초기화가 필요합니다."), call("JTNET_cancel", args).got);
    }

    @Test
    public void aMissingAmountMakesJtnetUnusable() {
        call("init_payment", "JTNET");
        Map<String, Object> args = payment("CREDIT", "");
        // Missing sup_amt gives the generic unusable error, not a reply with res_suc N.
        args.remove("sup_amt");
        assertEquals("error 사용불가 JTNET 결제를 사용할 수 없습니다.", call("JTNET_approval", args).got.get(0));
    }

    @Test
    public void aRequestTheTerminalRefusesGivesItsCodeAndMessage() {
        call("init_payment", "JTNET");
        // PosTerminal refuses only a request that doesn't start with four digits, which is the
        // case the PAYCO request lands in.
        Map<Object, Object> result = call("JTNET_approval", payment("MOBILE", "PAYCO")).map();
        assertEquals("N", result.get("res_suc"));
        assertEquals("E001", result.get("res_code"));
        // PosTerminal pads the message with spaces to 64 characters, hence startsWith.
        assertTrue(result.get("res_msg").toString().startsWith("UNKNOWN PAY CODE"));
    }

    @Test
    public void kovanApprovalLaunchesTheAppAndReturnsItsResult() {
        call("init_payment", "KOVAN");
        Replies replies = call("KOVAN_approval", payment("CREDIT", ""));
        // answerKovan runs the VposAuthActivity MainActivity started for result and hands its
        // result back; only after that is the reply read.
        ShadowActivity.IntentForResult launched = PaymentChannelExample.answerKovan(activity);
        assertEquals(1710, launched.requestCode);
        assertEquals("S0", launched.intent.getStringExtra("byTran"));
        // byAmt is the supply amount 9091 zero-padded to nine digits, not the total.
        assertEquals("000009091", launched.intent.getStringExtra("byAmt"));
        Map<Object, Object> result = replies.map();
        assertEquals("Y", result.get("res_suc"));
        assertEquals(10000, result.get("tot_amt"));
        assertFalse(result.get("res_approval_num").toString().isEmpty());
        assertTrue(result.get("res_approval_datetime").toString().matches("20\\d{12}"));
    }

    @Test
    public void kovanCancelSendsTheOriginalApproval() {
        // No init_payment here: KOVAN calls work without it.
        Map<String, Object> args = payment("CREDIT", "");
        args.put("approval_date", "261216");
        args.put("approval_num", "00000001");
        Replies replies = call("KOVAN_cancel", args);
        ShadowActivity.IntentForResult launched = PaymentChannelExample.answerKovan(activity);
        assertEquals(1720, launched.requestCode);
        assertEquals("S1", launched.intent.getStringExtra("byTran"));
        assertEquals("261216", launched.intent.getStringExtra("byOrgDate"));
        assertEquals("00000001", launched.intent.getStringExtra("byOrgAuth"));
        assertEquals("Y", replies.map().get("res_suc"));
    }

    @Test
    public void aMissingKovanAppIsReportedAsUnusable() {
        // Makes starting an activity that nothing installed resolves throw, as though the KOVAN
        // app were missing.
        shadowOf(activity.getApplication()).checkActivities(true);
        Map<String, Object> args = payment("CREDIT", "");
        assertEquals(List.of("error 사용불가 KOVAN 결제를 사용할 수 없습니다."), call("KOVAN_approval", args).got);
        args.put("approval_date", "261216");
        args.put("approval_num", "00000001");
        assertEquals(List.of("error 사용불가 KOVAN 결제를 사용할 수 없습니다."), call("KOVAN_cancel", args).got);
    }

    @Test
    public void aKovanDeclineGivesResSucN() {
        Map<String, Object> args = payment("CREDIT", "");
        // An empty terminal id is the case VposAuthActivity declines, with result code 2.
        args.put("terminal_id", "");
        Replies replies = call("KOVAN_approval", args);
        PaymentChannelExample.answerKovan(activity);
        assertEquals("N", replies.map().get("res_suc"));
    }

    @Test
    public void aKovanResultOtherThanOneOrTwoIsUnavailable() {
        Replies replies = call("KOVAN_approval", payment("CREDIT", ""));
        // Skips answerKovan and hands back RESULT_CANCELED with no data, a code that is neither 1
        // nor 2.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_CANCELED, null);
        assertEquals("error Unavailable 결제를 사용할 수 없습니다.", replies.got.get(0));
    }
}
