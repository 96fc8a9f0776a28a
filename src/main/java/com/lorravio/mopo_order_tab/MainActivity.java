/*
 * Connects Flutter payment requests on one method channel to two card-terminal paths and sends
 * each outcome back as a map. handleMethodCall stores the channel's Result in resultCallback and
 * then dispatches the call. JTNET calls build a fixed-width text message, send it through
 * PosTerminal and parse the reply in a response callback. KOVAN calls launch an external app by
 * intent and read its extras in onActivityResult. Both paths answer later through resultCallback,
 * so the stored Result is the one every reply uses. JTNET calls need init_payment with "JTNET"
 * first, and each JTNET response resets the terminal connection for the next request.
 */
package com.lorravio.mopo_order_tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import terminal.PosTerminal;

import codec.ByteCodec;

/**
 * Flutter activity that links the "com.lorravio.payment" channel to two payment paths. JTNET
 * goes through the PosTerminal byte protocol, and KOVAN goes through an external app launched by
 * intent. Every reply goes back through the single stored resultCallback.
 */
public class MainActivity extends FlutterActivity {

    /**
     * Sends a JTNET approval. buildApprovalMessage supplies the request text, a message type is
     * chosen from the same pay method tests, and both go to the PosTerminal singleton.
     * handleMethodCall does not reply once this returns, so on success the only answer to the
     * channel call is the one onResponse sends.
     */
    private void startJtnetApproval(String payMethod, String paySubMethod, int totAmt, int supAmt, int taxAmt, int insMon, int svcAmt, int dutyAmt, String termId, String busiNo, String scanValue)
        {
        // payMethod must not be null: buildApprovalMessage calls equals on it, and the resulting
        // NullPointerException reaches handleMethodCall's catch, which answers with an error.
        String strMsg = buildApprovalMessage(payMethod, paySubMethod, totAmt, supAmt, taxAmt, insMon, svcAmt, dutyAmt, termId, busiNo, scanValue);

        // The message type defaults to 0x06. CASH and the two MOBILE sub methods pick their own
        // value, and a MOBILE sub method other than KAKAO or ZERO keeps the default. The type has
        // to agree with the pay code written by buildApprovalMessage, and both come from the same
        // payMethod and paySubMethod tests.
        int tMsgType = 0x06;
        if(payMethod.equals("CREDIT"))
        tMsgType = 0x06;
        else if(payMethod.equals("CASH"))
        tMsgType = 0x08;
        else if(payMethod.equals("MOBILE"))
        {
        if(paySubMethod.equals("KAKAO"))
        tMsgType = 0x21;
        else if(paySubMethod.equals("ZERO"))
        tMsgType = 0x1B;
        }

        try
        {
        PosTerminal.getInstance().sendRequest(tMsgType, ByteCodec.encode(strMsg), new PosTerminal.ResponseCallback()
        {
// 응답 받았을 때 실행되는 callback
@Override
public void onResponse(Message msg)
        {
// 넘어온 응답 정보를 받음
        Bundle recBundle = msg.getData();
        // The raw reply is read as the RESPONSE_MSG byte array from the message bundle. Every
        // offset below indexes these bytes, not the decoded string.
        byte[] aMsg = recBundle.getByteArray("RESPONSE_MSG");

        if (aMsg != null)
        {
        String strMsg = ByteCodec.decode(aMsg);

        Map<Object, Object> resultMap = new HashMap<Object, Object>();

        // A reply whose decoded text starts with S takes the approval layout and is reported with
        // res_suc Y even when resCode is not 0000. In that case the approval fields stay empty and
        // the caller has to check res_code. Any other first character takes the short failure
        // layout.
        if (strMsg.startsWith("S"))
        { // 정상 승인
        // Field widths in bytes: the common header first, then one table for each body layout.
        // Entries written as sums, such as 4 + 32, are a single field of that total width. The
        // header widths add up to 136, so with the start offset of 5 every body begins at byte
        // 141.
        int[] aLength = { 4, 10, 12, 10, 10, 32, 12, 5, 1, 4, 4 + 32 };
        int[] aLengthCredit = { 15, 4, 20, 4, 20, 20 };
        int[] aLengthKakao = { 1, 36, 4, 20, 4, 20, 680, 1, 1 + 36 };
        int[] aLengthZero = { 15, 4, 20, 4, 20, 12, 12, 64 + 9, 64, 64, 28, 28, 28, 28, 28, 28 };
        // Parsing starts at byte 5. Each field is read at nIndex, and nIndex then advances by that
        // field's width. Fields must be read in table order even when their value is never used,
        // because skipping one would shift every later offset.
        int nIndex = 5;
        int nLength = 0;
// 전문구분자
        nLength = aLength[0];
        String payCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 단말기번호
        nLength = aLength[1];
        String termId = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 고객번호
        nLength = aLength[2];
        String custNo = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 전화번호
        nLength = aLength[3];
        String custTel = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 전자서명키
        nLength = aLength[4];
        String signKey = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 예비필드1
        nLength = aLength[5];
        String reserve1 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 스캔값
        nLength = aLength[6];
        String scanVal = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 원가맹점번호
        nLength = aLength[7];
        String oriShopNo = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 전자서명값
        nLength = aLength[8];
        String signVal = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 응답코드
        nLength = aLength[9];
        String resCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 응답메시지
        nLength = aLength[10];
        String resMsg = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
        // Defaults for the result map. They stay empty when resCode is not 0000, and also when the
        // pay code matches none of the body layouts below.
        String approvalNum = "";
        String approvalDateTime = "";
        String cardBin = "";
        String cardIssuer = "";
        String issuerCode = "";
        String acquirerCode = "";
        String acquirer = "";
        String payCode2 = "";
        if (resCode.equals("0000"))
        {
        // The body layout follows the pay code echoed in the header: 1010 credit, 8040 Kakao, 8050
        // ZERO. A 5010 cash receipt reads only its approval from the header. Any other code leaves
        // every body field empty.
        if (payCode.equals("1010"))
        {
// 신용카드 본문
        nLength = aLengthCredit[0];
        // The first 15-byte credit body field is read only so that nIndex moves past it.
        ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 발급사코드
        nLength = aLengthCredit[1];
        issuerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 발급사명
        nLength = aLengthCredit[2];
        cardIssuer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 매입사코드
        nLength = aLengthCredit[3];
        acquirerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 매입사명
        nLength = aLengthCredit[4];
        acquirer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 카드BIN번호 (327바이트 건너뜀)
        nIndex += 327;
        // Worked offsets for credit: the body starts at 141, and the five fields before the gap
        // take 15+4+20+4+20 = 63 bytes, ending at 204. The 327-byte skip then puts the 20-byte BIN
        // field at 531.
        nLength = aLengthCredit[5];
        cardBin = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));

        // For credit, resMsg holds the approval number in its first 12 characters and a
        // 12-character time after it. The time is widened to a four-digit year by prefixing 20.
        // substring requires resMsg to hold at least 24 characters.
        approvalNum = resMsg.substring(0, 12);
        approvalDateTime = "20" + resMsg.substring(12, 24);
        }
        else if (payCode.equals("8040"))
        {
// 카카오 본문
// 카카오 거래번호
        nLength = aLengthKakao[0];
        String kakaoNo = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 회원번호
        nLength = aLengthKakao[1];
        String memNo = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 발급사코드
        nLength = aLengthKakao[2];
        issuerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 발급사명
        nLength = aLengthKakao[3];
        cardIssuer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 매입사코드
        nLength = aLengthKakao[4];
        acquirerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 매입사명
        nLength = aLengthKakao[5];
        acquirer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 예비
        nLength = aLengthKakao[6];
        String reserve2 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 할인방식
        nLength = aLengthKakao[7];
        String discType = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 카드BIN번호
        nLength = aLengthKakao[8];
        // The Kakao BIN is trimmed, unlike the credit BIN, so padding spaces from the fixed-width
        // field do not reach res_card_bin.
        cardBin = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1)).trim();

            // Kakao splits resMsg differently from the other layouts. It takes 10 characters of
            // approval number, then a 14-character time that is used as it stands, without the 20
            // prefix.
            approvalNum = resMsg.substring(0, 10);
            approvalDateTime = resMsg.substring(10, 24);
            // Only the Kakao path fills pay_code2, using the 1-byte field read first in the Kakao
            // body. The other success paths send it empty.
            payCode2 = kakaoNo;
            }
            else if (payCode.equals("8050"))
            {
// 제로페이 본문
// 승인번호
            nLength = aLengthZero[0];
            // The ZERO body has 16 fields. The reserve values read here only advance nIndex, and
            // the BIN is cleared at the end, so a ZERO result carries issuer and acquirer data but
            // no card BIN.
            String payValue = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 발급사코드
            nLength = aLengthZero[1];
            issuerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 발급사명
            nLength = aLengthZero[2];
            cardIssuer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 매입사코드
            nLength = aLengthZero[3];
            acquirerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 매입사명
            nLength = aLengthZero[4];
            acquirer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
            nLength = aLengthZero[5];
            ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
            nLength = aLengthZero[6];
            ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[7];
            String reserve3 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[8];
            String reserve4 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[9];
            String reserve5 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[10];
            String reserve6 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[11];
            String reserve7 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[12];
            String reserve8 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[13];
            String reserve9 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 가맹점취소거래고유번호
            nLength = aLengthZero[14];
            String shopCancelNo = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 예비
            nLength = aLengthZero[15];
            String reserve10 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));

            approvalNum = resMsg.substring(0, 12);
            approvalDateTime = "20" + resMsg.substring(12, 24);
            cardBin = "";
            }
            else if (payCode.equals("5010"))
            {
            // A 5010 reply reads no body. The cash path takes only the approval number and the
            // widened time from resMsg, so issuer, acquirer and BIN stay empty.
            approvalNum = resMsg.substring(0, 12);
            approvalDateTime = "20" + resMsg.substring(12, 24);
            }
            }

            // The success map uses the same key set as the JTNET cancel path, and res_card_issuer
            // and res_issuer both carry cardIssuer. Unlike the KOVAN maps it has no amount keys
            // and no res_ext keys.
            resultMap.put("pay_code", payCode);
            resultMap.put("pay_code2", payCode2);
            resultMap.put("pay_van", "JTNET");
            resultMap.put("res_suc", "Y"); // 결제 성공
            resultMap.put("res_code", resCode); // 응답 코드
            resultMap.put("res_msg", resMsg); // 응답 메세지
            resultMap.put("res_msg2", ""); // 응답 메세지2
            // The approval number is trimmed because its fixed-width field can be padded with
            // spaces. The date-time value is not trimmed.
            resultMap.put("res_approval_num", approvalNum.trim()); // 승인번호
            resultMap.put("res_approval_datetime", approvalDateTime); // 승인일시
            resultMap.put("res_terminal_id", termId); // 단말기번호
            resultMap.put("res_card_bin", cardBin); // 카드BIN번호
            resultMap.put("res_card_issuer", cardIssuer); // 카드 발급사 이름
            resultMap.put("res_issuer_code", issuerCode); // 카드 발급사 코드
            resultMap.put("res_issuer", cardIssuer); // 카드 발급사 이름
            resultMap.put("res_acquirer_code", acquirerCode); // 카드 매입사 코드
            resultMap.put("res_acquirer", acquirer); // 카드 매입사 이름
            }
            else
            { // 실패
            // Failure layout: a 4-byte code at offset 5 and a 64-byte message right after it at
            // offset 9. That code is sent as res_code, so on failure res_code holds this field
            // rather than the response code of the approval layout.
            int[] aLength = { 4, 64 };
            int nIndex = 5;
            int nLength = 0;
// 전문구분자
            nLength = aLength[0];
            String payCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
            nIndex += nLength;
// 응답메세지
            nLength = aLength[1];
            String resMsg = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));

            resultMap.put("res_suc", "N"); // 결제 실패
            resultMap.put("res_code", payCode); // 응답 코드
            resultMap.put("res_msg", resMsg); // 응답 메세지
            }
            // One reply is sent for each received message, and only when the bundle held a byte
            // array.
            resultCallback.success(resultMap);
            } // aMsg != null
            // The terminal is disconnected and initialized again after every response, including
            // one without a byte array. The next JTNET request therefore starts on a freshly
            // initialized PosTerminal.
            PosTerminal.getInstance().disconnect(getApplicationContext());
            PosTerminal.initialize(getApplicationContext());

            }
            });

        }
        catch(ClassCastException e)
        {
            // Only ClassCastException is handled here, by logging it. Any other exception thrown
            // while sending leaves this method and is answered with an error by handleMethodCall.
            Log.e(TAG, e.toString());
        }
        }

    /**
     * Assembles the approval request as one string of fixed-width fields in this order: pay code,
     * terminal id, customer number, request time, then a body chosen by payMethod and
     * paySubMethod. Position is the only delimiter, so each width has to match the terminal's
     * layout exactly. Numbers are zero-padded with %0Nd, and empty text fields are N spaces made
     * by %Ns with an empty string. startJtnetApproval turns the result into bytes with
     * ByteCodec.encode.
     */
    private String buildApprovalMessage(String payMethod, String paySubMethod, int totAmt, int supAmt, int taxAmt, int insMon, int svcAmt, int dutyAmt, String termId, String busiNo, String scanValue)
        {
        // payCode stays empty for an unknown payMethod, or for a MOBILE sub method other than
        // KAKAO or ZERO. The message then starts directly with the terminal id, which is appended
        // as given without padding.
        String payCode = "";
        String strMsg = "";

        if(payMethod.equals("CREDIT"))
        payCode = "1010";
        else if(payMethod.equals("CASH"))
        payCode = "5010";
        else if(payMethod.equals("MOBILE"))
        {
        if(paySubMethod.equals("KAKAO"))
        payCode = "8040";
        else if(paySubMethod.equals("ZERO"))
        payCode = "8050";
        }

// 전문구분자
        strMsg += payCode;
// 단말기번호
        strMsg += termId;

// Date Time
        Calendar calendar = Calendar.getInstance();
        // Scales the seconds elapsed today into 0..998 so the value fits a 3-digit field: seconds
        // * 999 / 86400 with integer division. At 12:00:00 this is 43200 * 999 / 86400 = 499
        // (499.5 truncated), and at 23:59:59 it is 86399 * 999 / 86400 = 998. The largest product,
        // 86,312,601, stays well inside int range. Two requests within the same step of about 86.5
        // seconds get the same value.
        int sec = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)) * 999 / 86400;
        String secStr = String.format("%03d", sec);
        // Request time as YYMMDDhhmmss, 12 characters. The month adds 1 because Calendar.MONTH
        // counts from 0. Every part comes from the one Calendar read above, so the date, the time
        // and the customer number agree.
        String requestDateTime = String.format("%02d%02d%02d%02d%02d%02d", calendar.get(Calendar.YEAR) % 100, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        String dateStr = String.format("%02d%02d%02d", calendar.get(Calendar.YEAR) % 100, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));


// 고객번호
        String customerNo = "POS" + dateStr + secStr;
        // The customer number is POS + YYMMDD + the 3-digit day fraction, 3 + 6 + 3 = 12
        // characters. This matches the 12-byte customer number width in the response header. At
        // noon it ends in 499.
        strMsg += customerNo;
// 일시(YYMMDDhhmmss)
        strMsg += requestDateTime;
        // Credit body. Amounts go into 9-digit zero-padded fields, so a value above 999,999,999
        // prints more digits and shifts every later field. The original-transaction fields stay
        // blank here and are filled only in buildCancelMessage.
        if(payMethod.equals("CREDIT"))
        {
// 예비필드
        strMsg += " ";

// 전자서명키
        strMsg += String.format("%100s", "");
// 할부개월수
        strMsg += String.format("%02d", insMon);
// 공급금액
        strMsg += String.format("%09d", supAmt);
// 세금
        strMsg += String.format("%09d", taxAmt);
// 봉사료
        strMsg += String.format("%09d", svcAmt);
// 통화구분자
        strMsg += "KRW";
// 원거래일자
        strMsg += String.format("%6s", "");
// 원거래승인번호
        strMsg += String.format("%12s", "");
// 카드사 거래고유일련번호
        strMsg += String.format("%12s", "");
// 물품번호
        strMsg += String.format("%3s", "");
// 서비스코드
        strMsg += String.format("%2s", "");
// 아이디번호
        strMsg += String.format("%8s", "");
// 면세금액
        strMsg += String.format("%09d", dutyAmt);
// 애프터커머스번호
        strMsg += String.format("%18s", "");
// 애프터커머스 예비필드
        strMsg += String.format("%24s", "");
// 예비필드
        strMsg += String.format("%10s", "");
// 가맹점 DATA3
        strMsg += String.format("%16s", "");
// 가맹점 DATA4
        strMsg += String.format("%32s", "");
// 가맹점 DATA5
        strMsg += String.format("%128s", "");
// 예비필드
        strMsg += String.format("%64s", "");
// 전자서명값
        strMsg += String.format("%1s", "");
        }
        // Cash receipt body. The one-digit issuance flag is 0 only when paySubMethod is PERSONAL.
        // Any other value gives 1, including null, because the literal is the receiver of equals.
        // This layout has no installment field.
        if(payMethod.equals("CASH"))
        {
        // 예비필드
        strMsg += " ";

// 전자서명키
        strMsg += String.format("%100s", "");
// 공급금액
        strMsg += String.format("%09d", supAmt);
// 세금
        strMsg += String.format("%09d", taxAmt);
// 봉사료
        strMsg += String.format("%09d", svcAmt);
// 발급용구분
        strMsg += String.format("%1d", ("PERSONAL".equals(paySubMethod) ? 0 : 1) );
// 현금영수증 거래번호
        strMsg += String.format("%6s", "");
// 현금영수증 거래일자시간
        strMsg += String.format("%12s", "");
// 전자서명값
        strMsg += String.format("%1s", "");
// 면세금액
        strMsg += String.format("%09d", dutyAmt);
// 예비필드
        strMsg += String.format("%10s", "");
// 가맹점 DATA3
        strMsg += String.format("%16s", "");
// 가맹점 DATA4
        strMsg += String.format("%32s", "");
// 가맹점 DATA5
        strMsg += String.format("%128s", "");
        }
        // The mobile body depends on paySubMethod, which must be non-null here because equals is
        // called on it. A sub method other than KAKAO or ZERO adds no body.
        if(payMethod.equals("MOBILE"))
        {
            // Kakao body. The scan value is right-justified in 24 characters with leading spaces.
            // A longer value is not cut and pushes later fields out of place, and a null one is
            // written as the text null. Amounts here use 12 digits instead of the 9 used by credit
            // and cash.
            if(paySubMethod.equals("KAKAO"))
            {
// 카카오 본문
// 결제수단수신모드
                strMsg += "K";
// 스캔값
                strMsg += String.format("%24s", scanValue);
// 공급금액
                strMsg += String.format("%012d", supAmt);
// 세금
                strMsg += String.format("%012d", taxAmt);
// 봉사료
                strMsg += String.format("%012d", svcAmt);
// 화폐단위구분
                strMsg += "P";
// 통화구분자
                strMsg += "KRW";
// 할인쿠폰번호
                strMsg += String.format("%12s", "");
// 면세금액
                strMsg += String.format("%012d", dutyAmt);
// 예비필드1
                strMsg += String.format("%8s", "");
// 예비필드2
                strMsg += String.format("%10s", "");
// 암호화구분
                strMsg += String.format("%1s", "");
// 예비필드3
                strMsg += String.format("%2s", "");
// 예비필드4
                strMsg += String.format("%12s", "");
// 예비필드5
                strMsg += String.format("%496s", "");
            }
            // ZERO body. The first character is B when the scan value begins with 800 and Q
            // otherwise, and the scan value is then left-justified in 100 characters. scanValue
            // must be non-null for startsWith.
            if(paySubMethod.equals("ZERO"))
            {
                // 제로페이 본문
// Trade Method(거래방식)
                if (scanValue.startsWith("800")) strMsg += "B"; // 소비자 스캔 방식
                else strMsg += "Q"; // 가맹점 스캔방식
// 스캔값
                strMsg += String.format("%-100s", scanValue);
// 거래수단
                strMsg += "CPM";
// 과세금액
                strMsg += String.format("%012d", supAmt);
// 세금
                strMsg += String.format("%012d", taxAmt);
// 봉사료
                strMsg += String.format("%012d", svcAmt);
// 할부개월수(제로페이사용안함)
                strMsg += String.format("%6s", "");
// 원거래일자(취소시)
                strMsg += String.format("%12s", "");
// 면세금액
                strMsg += String.format("%012d", dutyAmt);
// 예비필드1
                strMsg += String.format("%10s", "");
// 가맹점관리필드
                strMsg += String.format("%50s", "");
// 가맹점취소고유번호(취소시)
                strMsg += String.format("%64s", "");
// 예비필드2
                strMsg += String.format("%64s", "");
            }
        }

        // Widths here count characters. They equal bytes on the wire only if ByteCodec.encode
        // writes each of these characters as one byte.
        return strMsg;
        }

    /**
     * Works like startJtnetApproval for cancels. buildCancelMessage supplies the request, the type
     * comes from the same method tests, and the reply is parsed in onResponse and sent through
     * resultCallback. orgDate and authNum identify the approval being cancelled.
     */
    private void startJtnetCancel(String payMethod, String paySubMethod, int totAmt, int supAmt, int taxAmt, int insMon, int svcAmt, int dutyAmt, String termId, String orgDate, String authNum, String scanValue)
        {
        String strMsg = buildCancelMessage(payMethod, paySubMethod, totAmt, supAmt, taxAmt, insMon, svcAmt, dutyAmt, termId, orgDate, authNum, scanValue);

        // The default type 0x07 is kept for CREDIT and for any MOBILE sub method other than KAKAO.
        // CASH uses 0x09 and KAKAO uses 0x22.
        int tMsgType = 0x07;
        if(payMethod.equals("CREDIT"))
        tMsgType = 0x07;
        else if(payMethod.equals("CASH"))
        tMsgType = 0x09;
        else if(payMethod.equals("MOBILE"))
        {
        if(paySubMethod.equals("KAKAO"))
        tMsgType = 0x22;
        }

        try
        {
        // As in the approval path, the success reply for a cancel is sent only from onResponse.
        PosTerminal.getInstance().sendRequest(tMsgType, ByteCodec.encode(strMsg), new PosTerminal.ResponseCallback()
        {
// 응답 받았을 때 실행되는 callback
@Override
public void onResponse(Message msg)
        {
// 넘어온 응답 정보를 받음
        Bundle recBundle = msg.getData();
        byte[] aMsg = recBundle.getByteArray("RESPONSE_MSG");

        if (aMsg != null)
        {
        String strMsg = ByteCodec.decode(aMsg);

        Map<Object, Object> resultMap = new HashMap<Object, Object>();

        if (strMsg.startsWith("S"))
        { // 정상 승인
        // Cancel replies are parsed with one flat table: the 11 header widths used for approvals,
        // followed by the 6 credit body widths. Every successful cancel is read with the credit
        // layout, whatever pay code it echoes. The offsets match the approval credit path: body at
        // 141, BIN at 531.
        int[] aLength = { 4, 10, 12, 10, 10, 32, 12, 5, 1, 4, 4 + 32, 15, 4, 20, 4, 20, 20 };
        int nIndex = 5;
        int nLength = 0;
// 전문구분자
        nLength = aLength[0];
        String payCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 단말기번호
        nLength = aLength[1];
        String termId = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 고객번호
        nLength = aLength[2];
        String custNo = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 전화번호
        nLength = aLength[3];
        String custTel = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 전자서명키
        nLength = aLength[4];
        String signKey = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 예비필드1
        nLength = aLength[5];
        String reserve1 = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 스캔값
        nLength = aLength[6];
        String scanVal = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 원가맹점번호
        nLength = aLength[7];
        String oriShopNo = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 전자서명값
        nLength = aLength[8];
        String signVal = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 응답코드
        nLength = aLength[9];
        String resCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 응답메시지
        nLength = aLength[10];
        String resMsg = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
        String approvalNum = "";
        String approvalDateTime = "";
        // As for approvals, the 12-character time is widened to a four-digit year with "20".
        // resMsg must hold 24 characters here too.
        if (resCode.equals("0000"))
        {
        approvalNum = resMsg.substring(0, 12);
        approvalDateTime = "20" + resMsg.substring(12, 24);
        }
        // The first 15-byte body field only advances nIndex. The body fields are read whatever
        // resCode is; only the approval number and time depend on 0000.
        nLength = aLength[11];
        ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 발급사코드
        nLength = aLength[12];
        String issuerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 발급사명
        nLength = aLength[13];
        String cardIssuer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 매입사코드
        nLength = aLength[14];
        String acquirerCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 매입사명
        nLength = aLength[15];
        String acquirer = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 카드BIN번호 (327바이트 건너뜀)
        nIndex += 327;
        nLength = aLength[16];
        String cardBin = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));

        // Same key set as the approval success map. pay_code2 is always empty for cancels.
        resultMap.put("pay_code", payCode);
        resultMap.put("pay_code2", "");
        resultMap.put("pay_van", "JTNET");
        resultMap.put("res_suc", "Y"); // 결제 성공
        resultMap.put("res_code", resCode); // 응답 코드
        resultMap.put("res_msg", resMsg); // 응답 메세지
        resultMap.put("res_msg2", ""); // 응답 메세지2
        resultMap.put("res_approval_num", approvalNum.trim()); // 승인번호
        resultMap.put("res_approval_datetime", approvalDateTime); // 승인일시
        resultMap.put("res_terminal_id", termId); // 단말기번호
        resultMap.put("res_card_bin", cardBin); // 카드BIN번호
        resultMap.put("res_card_issuer", cardIssuer); // 카드 발급사 이름
        resultMap.put("res_issuer_code", issuerCode); // 카드 발급사 코드
        resultMap.put("res_issuer", cardIssuer); // 카드 발급사 이름
        resultMap.put("res_acquirer_code", acquirerCode); // 카드 매입사 코드
        resultMap.put("res_acquirer", acquirer); // 카드 매입사 이름
        }
        else
        { // 실패
        // The failure layout is the same as in the approval path: a 4-byte code at 5 and a 64-byte
        // message at 9.
        int[] aLength = { 4, 64 };
        int nIndex = 5;
        int nLength = 0;
// 전문구분자
        nLength = aLength[0];
        String payCode = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));
        nIndex += nLength;
// 응답메세지
        nLength = aLength[1];
        String resMsg = ByteCodec.decode(Arrays.copyOfRange(aMsg, nIndex, nIndex + nLength + 1));

        resultMap.put("res_suc", "N"); // 결제 실패
        resultMap.put("res_code", payCode); // 응답 코드
        resultMap.put("res_msg", resMsg); // 응답 메세지
        }
        resultCallback.success(resultMap);
        } // aMsg != null

        // Reset after every reply, in the same order as the approval path: disconnect first, then
        // initialize.
        PosTerminal.getInstance().disconnect(getApplicationContext());
        PosTerminal.initialize(getApplicationContext());

        }
        });

        }
        catch(ClassCastException e)
        {
        Log.e(TAG, e.toString());
        }
        }

    /**
     * Builds the cancel request in the same order as buildApprovalMessage, with cancel pay codes
     * and with the original date and approval number filled in. The terminal id is left-justified
     * to 10 characters with %-10s, matching the 10-byte terminal field of the response header.
     */
    private String buildCancelMessage(String payMethod, String paySubMethod, int totAmt, int supAmt, int taxAmt, int insMon, int svcAmt, int dutyAmt, String termId, String orgDate, String authNum, String scanValue)
        {
        String payCode = "";
        String strMsg = "";

        // Cancel pay codes: CREDIT 1050, CASH 5050, MOBILE with KAKAO 8041. No code is set for any
        // other MOBILE sub method, yet the MOBILE branch below still writes a Kakao body.
        if(payMethod.equals("CREDIT"))
        payCode = "1050";
        else if(payMethod.equals("CASH"))
        payCode = "5050";
        else if(payMethod.equals("MOBILE"))
        {
        if(paySubMethod.equals("KAKAO"))
        payCode = "8041";
        }

// 전문구분자
        strMsg += payCode;
// 단말기번호
        strMsg += String.format("%-10s", termId);

// Date Time
        Calendar calendar = Calendar.getInstance();
        // Uses the same customer-number scheme as buildApprovalMessage. For example, 18:00:00
        // gives 64800 * 999 / 86400 = 749 (749.25 truncated).
        int sec = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)) * 999 / 86400;
        String secStr = String.format("%03d", sec);
        String requestDateTime = String.format("%02d%02d%02d%02d%02d%02d", calendar.get(Calendar.YEAR) % 100, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        String dateStr = String.format("%02d%02d%02d", calendar.get(Calendar.YEAR) % 100, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));


// 고객번호
        String customerNo = "POS" + dateStr + secStr;
        strMsg += customerNo;
// 일시(YYMMDDhhmmss)
        strMsg += requestDateTime;
        // The credit cancel body matches the approval body except that orgDate is inserted as
        // given and authNum is left-justified in 12 characters. Twelve is the width the credit
        // approval number has in the approval reply. orgDate is not padded, so it must already
        // have the width the terminal expects.
        if(payMethod.equals("CREDIT"))
        {
        // 예비필드
        strMsg += " ";

// 전자서명키
        strMsg += String.format("%100s", "");
// 할부개월수
        strMsg += String.format("%02d", insMon);
// 공급금액
        strMsg += String.format("%09d", supAmt);
// 세금
        strMsg += String.format("%09d", taxAmt);
// 봉사료
        strMsg += String.format("%09d", svcAmt);
// 통화구분자
        strMsg += "KRW";
// 원거래일자
        strMsg += orgDate;
// 원거래승인번호
        strMsg += String.format("%-12s", authNum);
// 카드사 거래고유일련번호
        strMsg += String.format("%12s", "");
// 물품번호
        strMsg += String.format("%3s", "");
// 서비스코드
        strMsg += String.format("%2s", "");
// 아이디번호
        strMsg += String.format("%8s", "");
// 면세금액
        strMsg += String.format("%09d", dutyAmt);
// 애프터커머스번호
        strMsg += String.format("%18s", "");
// 애프터커머스 예비필드
        strMsg += String.format("%24s", "");
// 예비필드
        strMsg += String.format("%10s", "");
// 가맹점 DATA3
        strMsg += String.format("%16s", "");
// 가맹점 DATA4
        strMsg += String.format("%32s", "");
// 가맹점 DATA5
        strMsg += String.format("%128s", "");
// 예비필드
        strMsg += String.format("%64s", "");
// 전자서명값
        strMsg += String.format("%1s", "");
        }
        // The cash cancel body is the approval cash layout character for character. orgDate and
        // authNum are not written, so the cancel differs only by pay code 5050 and message type
        // 0x09.
        if(payMethod.equals("CASH"))
        {
        // 예비필드
        strMsg += " ";

// 전자서명키
        strMsg += String.format("%100s", "");
// 공급금액
        strMsg += String.format("%09d", supAmt);
// 세금
        strMsg += String.format("%09d", taxAmt);
// 봉사료
        strMsg += String.format("%09d", svcAmt);
// 발급용구분
        strMsg += String.format("%1d", ("PERSONAL".equals(paySubMethod) ? 0 : 1) );
// 현금영수증 거래번호
        strMsg += String.format("%6s", "");
// 현금영수증 거래일자시간
        strMsg += String.format("%12s", "");
// 전자서명값
        strMsg += String.format("%1s", "");
// 면세금액
        strMsg += String.format("%09d", dutyAmt);
// 예비필드
        strMsg += String.format("%10s", "");
// 가맹점 DATA3
        strMsg += String.format("%16s", "");
// 가맹점 DATA4
        strMsg += String.format("%32s", "");
// 가맹점 DATA5
        strMsg += String.format("%128s", "");
        }
        // Every MOBILE cancel gets the Kakao body. orgDate is widened with 20, and authNum is
        // left-justified in 10 characters, the width the Kakao approval number has in the approval
        // reply. The fixed 0 and 01 fill the two short fields after it.
        if(payMethod.equals("MOBILE"))
        {

// 카카오 본문
// 결제수단수신모드
        strMsg += "K";
// 스캔값
        strMsg += String.format("%24s", scanValue);
// 공급금액
        strMsg += String.format("%012d", supAmt);
// 세금
        strMsg += String.format("%012d", taxAmt);
// 봉사료
        strMsg += String.format("%012d", svcAmt);
// 화폐단위구분
        strMsg += "P";
// 통화구분자
        strMsg += "KRW";
// 할인쿠폰번호
        strMsg += String.format("%12s", "");
// 면세금액
        strMsg += String.format("%012d", dutyAmt);
// 원거래일자
        strMsg += "20" + orgDate;
// 원거래승인번호
        strMsg += String.format("%-10s", authNum);
// 예비필드3
        strMsg += "0";
// 예비필드4
        strMsg += "01";
// 예비필드5
        strMsg += String.format("%12s", "");
// 예비필드6
        strMsg += String.format("%496s", "");

        }
        // startJtnetCancel encodes the returned string with ByteCodec before sending it.
        return strMsg;
        }

    private void startKovanApproval(String payMethod,String paySubMethod,int totAmt,int supAmt,int taxAmt,int insMon,int svcAmt,int dutyAmt,String termId,String busiNo,String scanValue) {
        String mode = "S0";
        String insMonStr = "00";
        String idno = "";
        String appCardNum = "";

        // byTran mode is S0 for CREDIT, 41 for CASH and Q0 for MOBILE. Any other payMethod keeps
        // S0.
        if (payMethod.equals("CREDIT"))
            mode = "S0";  // 승인모드
        else if (payMethod.equals("CASH"))
            mode = "41";
        else if (payMethod.equals("MOBILE"))
            mode = "Q0";

        // For CASH, byInstall carries the receipt kind, 00 for PERSONAL and 01 for BUSINESS, and
        // scanValue becomes byIdno. For MOBILE, scanValue becomes byAppCardNum instead. Other
        // methods send both empty and byInstall as 00.
        if (payMethod.equals("CASH")) {
            if (paySubMethod.equals("PERSONAL")) insMonStr = "00";
            else if (paySubMethod.equals("BUSINESS")) insMonStr = "01";
            idno = scanValue; // 현금영수증 고객번호 넣는곳(번호를 입력시 개인(고객) 카드에 대한 정보를 넣습니다.)
        } else if (payMethod.equals("MOBILE")) {
            appCardNum = scanValue; // 모바일 결제일 때만 스캔값 사용(그외는 공백처리)
        }

        try {
            // byTranSerial is the HHmmss part, characters 8 to 13 of yyyyMMddHHmmss: at 14:05:09
            // it is 140509. Two launches within the same second get the same serial.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = Calendar.getInstance().getTime();

            // Each amount becomes a 9-character zero-padded string, so it should have at most 9
            // digits. For example 9091 is sent as 000009091.
            String amountNum = String.format("%09d", supAmt);        //금액("#" 사용금지!)
            String taxNum = String.format("%09d", taxAmt);      //세금
            String sfeeAmt = String.format("%09d", svcAmt);    //봉사료
            String freeAmt = String.format("%09d", dutyAmt);    //면세금액

            // Kovan Launcher 결제 호출
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("newvpos_app://vpos_auth_activity"));

            i.putExtra("byActive","OutSideAppr");           //(필수)거래구분("OutSideAppr"승인)                    OutSide(무조건)
            i.putExtra("byTran", mode);                          //(필수)거래구분                                       "S0"(승인),"41"(현금승인)
            i.putExtra("byTID", termId);                         //(필수)단말기번호(10자리영문숫자로,빈공간은 공백)
            i.putExtra("byInstall",insMonStr);       //(필수)할부개월("#" 사용금지!),일시불은 "00"입니다.
            i.putExtra("byAmt", amountNum);                    //(필수)"금액"
            i.putExtra("byOrgDate","");                             //(필수)"원거래재발송 일자(YYMMDD)", 승인 거래는 "" 공백 입니다. 취소거래만 사용
            i.putExtra("byOrgAuth","");                              //(필수)"원거래재발송 승인번호", 승인 거래는 "" 공백 입니다. 취소거래만 사용
            i.putExtra("byTranSerial", simpleDate.format(date).substring(8,14)); //(필수)POS전송번호(현재 시분초)
            i.putExtra("byIdno",idno);               // 고객 전화번호 or 현금영수증 번호
            i.putExtra("byTaxAmt",taxNum);                   // 금액의 세금(x)
            i.putExtra("bySfeeAmt",sfeeAmt);      // 봉사료 (x)
            i.putExtra("byFreeAmt",freeAmt);     // 면세금액 (x)
            i.putExtra("byAppCardNum",appCardNum);                  //"Scan 값"
            i.putExtra("bySeumGbun","  ");                          //"세틀뱅크 자체일때만 사용" 공백처리
            i.putExtra("byBUSI",busiNo);                            //가맹점 사업자번호
            i.putExtra("byPrintBill","N");
            // Request code 1710 sends the result to the approval branch of onActivityResult.
            // Cancels use 1720.
            startActivityForResult(i, 1710);
        } catch (Exception e) {
            // If no app handles the scheme, startActivityForResult throws
            // ActivityNotFoundException and it lands here. It is thrown on so that the caller
            // replies with an error.
            Log.e("",e.getMessage());
            throw e;
        }
    }

    /**
     * Works like startKovanApproval, but with cancel modes, the original date and approval number
     * in byOrgDate and byOrgAuth, and request code 1720.
     */
    private void startKovanCancel(String payMethod,String paySubMethod,int totAmt,int supAmt,int taxAmt,int insMon,int svcAmt,int dutyAmt,String termId,String orgDate,String authNum,String busiNo,String scanValue) {
        String mode = "S1";
        String insMonStr = "00";
        String idno = "";
        String appCardNum = "";

        // Cancel modes: S1 for CREDIT, 42 for CASH, Q1 for MOBILE, and S1 for anything else.
        if (payMethod.equals("CREDIT"))
            mode = "S1";  // 취소모드
        else if (payMethod.equals("CASH"))
            mode = "42";
        else if (payMethod.equals("MOBILE"))
            mode = "Q1";

        if (payMethod.equals("CASH")) {
            if (paySubMethod.equals("PERSONAL")) insMonStr = "00";
            else if (paySubMethod.equals("BUSINESS")) insMonStr = "01";
            idno = scanValue; // 현금영수증 고객번호 넣는곳(번호를 입력시 개인(고객) 카드에 대한 정보를 넣습니다.)
        } else if (payMethod.equals("MOBILE")) {
            appCardNum = scanValue; // 모바일 결제일 때만 스캔값 사용(그외는 공백처리)
        }
        try {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = Calendar.getInstance().getTime();

            String amountNum = String.format("%09d", supAmt);  //금액("#" 사용금지!)
            String taxNum = String.format("%09d", taxAmt);      //세금
            String sfeeAmt = String.format("%09d", svcAmt);  //봉사료
            String freeAmt = String.format("%09d", dutyAmt);    //면세금액

            // Kovan Launcher 결제 호출
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("newvpos_app://vpos_auth_activity"));

            i.putExtra("byActive","OutSideAppr");           //(필수)거래구분("OutSideAppr"승인)                    OutSide(무조건)
            i.putExtra("byTran", mode);                          //(필수)거래구분                                       "S1"(취소),"42"(현금취소)
            i.putExtra("byTID", termId);                         //(필수)단말기번호(10자리영문숫자로,빈공간은 공백)
            i.putExtra("byInstall",insMonStr);       //(필수)할부개월("#" 사용금지!),일시불은 "00"입니다.
            i.putExtra("byAmt", amountNum);                    //(필수)"금액"
            i.putExtra("byOrgDate",orgDate);                             //(필수)"원거래재발송 일자(YYMMDD)", 승인 거래는 "" 공백 입니다. 취소거래만 사용
            i.putExtra("byOrgAuth",authNum);                              //(필수)"원거래재발송 승인번호", 승인 거래는 "" 공백 입니다. 취소거래만 사용
            i.putExtra("byTranSerial", simpleDate.format(date).substring(8,14)); //(필수)POS전송번호(현재 시분초)
            i.putExtra("byIdno",idno);               // 고객 전화번호 or 현금영수증 번호
            i.putExtra("byTaxAmt",taxNum);                   // 금액의 세금(x)
            i.putExtra("bySfeeAmt",sfeeAmt);      // 봉사료 (x)
            i.putExtra("byFreeAmt",freeAmt);     // 면세금액 (x)
            i.putExtra("byAppCardNum",appCardNum);                  //"Scan 값"
            i.putExtra("bySeumGbun","  ");                          //"세틀뱅크 자체일때만 사용" 공백처리
            i.putExtra("byBUSI",busiNo);                            //가맹점 사업자번호
            i.putExtra("byPrintBill","N");
            startActivityForResult(i, 1720);
        } catch (Exception e) {
            // Rethrown so that handleMethodCall answers with the KOVAN error.
            Log.e("",e.getMessage());
            throw e;
        }
    }

    /**
     * Entry point for every channel call. It first stores this call's Result in resultCallback,
     * because JTNET replies come from onResponse and KOVAN replies from onActivityResult, and
     * neither receives the Result any other way. Each new call replaces the stored Result.
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        resultCallback = result; // 전역 변수로 result 저장

        if (call.method.equals("van_list")) {
            Map<Object, Object> vanList = new HashMap<Object, Object>();
            // key와 value를 리턴합니다. (key를 통해 결제 단말기를 확인합니다.)
            // key는 고유한 값이며, value 값은 화면에 표시됩니다.
            vanList.put("JTNET", "JTNET 나이스페이먼츠");
            vanList.put("KICC", "KICC 한국정보통신");
            vanList.put("KOVAN", "KOVAN 코밴");

            // Answered at once; van_list needs no prior initialization.
            resultCallback.success(vanList);
        } else if (call.method.equals("init_payment")) {
            // 결제 단말기를 초기화 하기위해 사용하며 결제를 사용하기 전에 호출합니다.
            selectedVan = call.arguments.toString();

            // Only JTNET needs setup here, so PosTerminal.initialize runs just for it; any other
            // value is stored and echoed back. call.arguments must be non-null, since toString is
            // called on it first. Calling init_payment with JTNET again initializes the terminal
            // again.
            if (call.arguments.equals("JTNET")) {
                // JTNET 사용시 결제 단말기 초기화
                selectedVan = "JTNET";
                PosTerminal.initialize(getApplicationContext());
            }

            // 선택된 selectedVan값을 success를 통해 리턴합니다.
            resultCallback.success(selectedVan);
        } else if (call.method.equals("JTNET_approval")) {
            // JTNET 결제 승인
            try {
                // getInstance is called only as a probe. If it throws, init_payment has not set up
                // the terminal, and the call is answered with an error before anything is sent.
                PosTerminal.getInstance();
            } catch (Exception e) {
                resultCallback.error("사용불가", "JTNET 초기화가 필요합니다.", null);
                return;
            }

            try {
                // The amount parameters are unboxed to int. A missing amount gives null and a
                // NullPointerException, and a value that arrives as another type such as Long
                // gives a ClassCastException. Both land in the catch below and become an error
                // reply.
                startJtnetApproval(
                        call.argument("pay_method"),
                        call.argument("pay_sub_method"),
                        call.argument("tot_amt"),
                        call.argument("sup_amt"),
                        call.argument("tax_amt"),
                        call.argument("ins_mon"),
                        call.argument("svc_amt"),
                        call.argument("duty_amt"),
                        call.argument("terminal_id"),
                        call.argument("business_no"),
                        call.argument("scan_value")
                );
            } catch (Exception e) {
                resultCallback.error("사용불가", "JTNET 결제를 사용할 수 없습니다.", null);
            }
        } else if (call.method.equals("KOVAN_approval")) {
            // Kovan 결제 승인
            try {
                // There is no PosTerminal probe here because KOVAN needs no initialization. A
                // launch failure rethrown by startKovanApproval lands in the catch below.
                startKovanApproval(
                        call.argument("pay_method"),
                        call.argument("pay_sub_method"),
                        call.argument("tot_amt"),
                        call.argument("sup_amt"),
                        call.argument("tax_amt"),
                        call.argument("ins_mon"),
                        call.argument("svc_amt"),
                        call.argument("duty_amt"),
                        call.argument("terminal_id"),
                        call.argument("business_no"),
                        call.argument("scan_value")
                );
            } catch (Exception e) {
                resultCallback.error("사용불가", "KOVAN 결제를 사용할 수 없습니다.", null);
            }
        } else if (call.method.equals("JTNET_cancel")) {
            // JTNET 결제 승인 취소
            try {
                // Same initialization probe as in JTNET_approval.
                PosTerminal.getInstance();
            } catch (Exception e) {
                resultCallback.error("사용불가", "JTNET 초기화가 필요합니다.", null);
                return;
            }

            try {
                // approval_date and approval_num identify the approval to cancel;
                // buildCancelMessage writes them as orgDate and authNum.
                startJtnetCancel(
                        call.argument("pay_method"),
                        call.argument("pay_sub_method"),
                        call.argument("tot_amt"),
                        call.argument("sup_amt"),
                        call.argument("tax_amt"),
                        call.argument("ins_mon"),
                        call.argument("svc_amt"),
                        call.argument("duty_amt"),
                        call.argument("terminal_id"),
                        call.argument("approval_date"),
                        call.argument("approval_num"),
                        call.argument("scan_value")
                );
            } catch (Exception e) {
                resultCallback.error("사용불가", "JTNET 결제를 사용할 수 없습니다.", null);
            }
        } else if (call.method.equals("KOVAN_cancel")) {
            // KOVAN 결제 승인 취소
            try {
                // approval_date and approval_num come before business_no here, in the order of the
                // startKovanCancel parameter list.
                startKovanCancel(
                        call.argument("pay_method"),
                        call.argument("pay_sub_method"),
                        call.argument("tot_amt"),
                        call.argument("sup_amt"),
                        call.argument("tax_amt"),
                        call.argument("ins_mon"),
                        call.argument("svc_amt"),
                        call.argument("duty_amt"),
                        call.argument("terminal_id"),
                        call.argument("approval_date"),
                        call.argument("approval_num"),
                        call.argument("business_no"),
                        call.argument("scan_value")
                );
            } catch (Exception e) {
                resultCallback.error("사용불가", "KOVAN 결제를 사용할 수 없습니다.", null);
            }
        } else {
            // Unknown method names are answered through result directly. resultCallback holds the
            // same object at this point.
            result.notImplemented();
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // CHANNEL must match the channel name used on the Flutter side. The lambda forwards every
        // call on it to handleMethodCall.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler(
                (call, result) -> handleMethodCall(call, result)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the KOVAN app are told apart by request code: 1710 for approvals and 1720
        // for cancels. Other request codes get no reply from this method.
        if (requestCode == 1710) {
            // resultCode 1 means success and 2 means failure. Any other code becomes an error
            // reply, including Activity.RESULT_CANCELED (0) when the app closes without a result.
            if (resultCode == 1) {
                if (data != null) {

                    // success
                    String strRsCode = data.getStringExtra("rtn_LEDCode");
                    String mode = data.getStringExtra("rtn_Tran");
                    // The amount extras are parsed with Integer.parseInt, so each must be present
                    // and numeric. The zero-padded strings parse to plain ints, for example
                    // 000009091 becomes 9091.
                    int amountNum = Integer.parseInt(data.getStringExtra("rtn_AmountNum"));
                    int taxNum = Integer.parseInt(data.getStringExtra("rtn_TaxNum"));
                    int insMon = Integer.parseInt(data.getStringExtra("rtn_Install"));
                    int sfeeAmt = Integer.parseInt(data.getStringExtra("rtn_SfeeAmt"));
                    int freeAmt = Integer.parseInt(data.getStringExtra("rtn_FreeAmt"));
                    String approvalNum = data.getStringExtra("rtn_Authno");
                    // Prefixes 20 to the server date and appends the server time, the same
                    // widening the JTNET credit path applies.
                    String approvalDateTime = "20"+data.getStringExtra("rtn_SevDate")+data.getStringExtra("rtn_SevTime");
                    String cardIssuerCode = data.getStringExtra("rtn_IssuerCode");  // 카드사 코드
                    String cardIssuer = data.getStringExtra("rtn_IssuerName");  // 카드사 명
                    String cardAcquirerCode = data.getStringExtra("rtn_PurchaseCode");  // 매입사 코드
                    String cardAcquirer = data.getStringExtra("rtn_PurchaseName");  // 매입사 명
                    String cardBin = data.getStringExtra("rtn_CardBinNum");
                    String uniqueNumber = data.getStringExtra("rtn_VANUnqTranNum");
                    String creditMbrCode = data.getStringExtra("rtn_CreditMbrCode");
                    String responseMsg = data.getStringExtra("rtn_ServerMsg1");
                    String responseMsg2 = data.getStringExtra("rtn_PrintMsg1");

                    Map<Object, Object> resultMap = new HashMap<Object, Object>();
                    resultMap.put("pay_code", mode);
                    resultMap.put("pay_code2", ""); // 결제구분코드2
                    resultMap.put("pay_van", "KOVAN"); // 결제 사용단말기 정보
                    // tot_amt is recomputed as supply plus tax, leaving out the service and
                    // duty-free amounts. For example, 9091 and 909 give 10000.
                    resultMap.put("tot_amt", amountNum + taxNum); // 총 결제금액
                    resultMap.put("sup_amt", amountNum); // 과세금액
                    resultMap.put("tax_amt", taxNum); // 부가세
                    resultMap.put("ins_mon", insMon); // 할부
                    resultMap.put("svc_amt", sfeeAmt); // 봉사료
                    resultMap.put("duty_amt", freeAmt); // 면세금액
                    resultMap.put("res_suc", "Y"); // 결제 성공
                    resultMap.put("res_code", strRsCode); // 응답 코드
                    resultMap.put("res_msg", responseMsg); // 응답 메세지
                    resultMap.put("res_msg2", responseMsg2); // 응답 메세지2
                    resultMap.put("res_approval_num", approvalNum); // 승인번호
                    resultMap.put("res_approval_datetime", approvalDateTime); // 승인일시
                    // The terminal id and business number are sent back empty on this path.
                    resultMap.put("res_terminal_id", ""); // 단말기번호
                    resultMap.put("res_business_no", ""); // 사업자번호
                    resultMap.put("res_card_bin", cardBin); // 카드BIN번호
                    resultMap.put("res_card_issuer", cardIssuer); // 카드 발급사 이름
                    resultMap.put("res_issuer_code", cardIssuerCode); // 카드 발급사 코드
                    resultMap.put("res_issuer", cardIssuer); // 카드 발급사 이름
                    resultMap.put("res_acquirer_code", cardAcquirerCode); // 카드 매입사 코드
                    resultMap.put("res_acquirer", cardAcquirer); // 카드 매입사 이름
                    // The res_ext keys and raw_data appear only in the KOVAN maps, and here they
                    // are always empty.
                    resultMap.put("res_ext_code", ""); // 응답 코드
                    resultMap.put("res_ext_msg", ""); // 응답 메세지
                    resultMap.put("res_ext_approval_num", ""); // 승인번호
                    resultMap.put("res_ext_approval_datetime", ""); // 승인일시
                    resultMap.put("res_ext_id", ""); // 서버 고유번호
                    resultMap.put("raw_data", "");

                    resultCallback.success(resultMap);
                }
            } else if (resultCode == 2) {
                if (data != null) {

                    // fail
                    String strRsCode = data.getStringExtra("rtn_LEDCode");
                    // The failure map has only res_suc, res_code and res_msg, the same three keys
                    // as the JTNET failure map, so callers can read failures from both paths
                    // alike.
                    String mode = data.getStringExtra("rtn_byActive");
                    String responseMsg = data.getStringExtra("rtn_ServerMsg1");

                    Map<Object, Object> resultMap = new HashMap<Object, Object>();
                    resultMap.put("res_suc", "N"); // 결제 실패
                    resultMap.put("res_code", strRsCode); // 응답 코드
                    resultMap.put("res_msg", responseMsg); // 응답 메세지

                    resultCallback.success(resultMap);
                }
            } else {
                // 결제 사용 불가
                resultCallback.error("Unavailable", "결제를 사용할 수 없습니다.", null);
            }
        }

        // Cancel results use the same keys and parsing as approvals; only the request code
        // differs. In the map, only pay_code, taken from rtn_Tran, can tell them apart.
        if (requestCode == 1720) {
            if (resultCode == 1) {
                if (data != null) {

                    // success
                    String strRsCode = data.getStringExtra("rtn_LEDCode");
                    String mode = data.getStringExtra("rtn_Tran");
                    int amountNum = Integer.parseInt(data.getStringExtra("rtn_AmountNum"));
                    int taxNum = Integer.parseInt(data.getStringExtra("rtn_TaxNum"));
                    int insMon = Integer.parseInt(data.getStringExtra("rtn_Install"));
                    int sfeeAmt = Integer.parseInt(data.getStringExtra("rtn_SfeeAmt"));
                    int freeAmt = Integer.parseInt(data.getStringExtra("rtn_FreeAmt"));
                    String approvalNum = data.getStringExtra("rtn_Authno");
                    String approvalDateTime = "20"+data.getStringExtra("rtn_SevDate")+data.getStringExtra("rtn_SevTime");
                    String cardIssuerCode = data.getStringExtra("rtn_IssuerCode");  // 카드사 코드
                    String cardIssuer = data.getStringExtra("rtn_IssuerName");  // 카드사 명
                    String cardAcquirerCode = data.getStringExtra("rtn_PurchaseCode");  // 매입사 코드
                    String cardAcquirer = data.getStringExtra("rtn_PurchaseName");  // 매입사 명
                    String cardBin = data.getStringExtra("rtn_CardBinNum");
                    String uniqueNumber = data.getStringExtra("rtn_VANUnqTranNum");
                    String creditMbrCode = data.getStringExtra("rtn_CreditMbrCode");
                    String responseMsg = data.getStringExtra("rtn_ServerMsg1");
                    String responseMsg2 = data.getStringExtra("rtn_PrintMsg1");

                    Map<Object, Object> resultMap = new HashMap<Object, Object>();
                    resultMap.put("pay_code", mode);
                    resultMap.put("pay_code2", ""); // 결제구분코드2
                    resultMap.put("pay_van", "KOVAN"); // 결제 사용단말기 정보
                    // Same total rule as for approvals: supply plus tax only.
                    resultMap.put("tot_amt", amountNum + taxNum); // 총 결제금액
                    resultMap.put("sup_amt", amountNum); // 과세금액
                    resultMap.put("tax_amt", taxNum); // 부가세
                    resultMap.put("ins_mon", insMon); // 할부
                    resultMap.put("svc_amt", sfeeAmt); // 봉사료
                    resultMap.put("duty_amt", freeAmt); // 면세금액
                    resultMap.put("res_suc", "Y"); // 결제 성공
                    resultMap.put("res_code", strRsCode); // 응답 코드
                    resultMap.put("res_msg", responseMsg); // 응답 메세지
                    resultMap.put("res_msg2", responseMsg2); // 응답 메세지2
                    resultMap.put("res_approval_num", approvalNum); // 승인번호
                    resultMap.put("res_approval_datetime", approvalDateTime); // 승인일시
                    resultMap.put("res_terminal_id", ""); // 단말기번호
                    resultMap.put("res_business_no", ""); // 사업자번호
                    resultMap.put("res_card_bin", cardBin); // 카드BIN번호
                    resultMap.put("res_card_issuer", cardIssuer); // 카드 발급사 이름
                    resultMap.put("res_issuer_code", cardIssuerCode); // 카드 발급사 코드
                    resultMap.put("res_issuer", cardIssuer); // 카드 발급사 이름
                    resultMap.put("res_acquirer_code", cardAcquirerCode); // 카드 매입사 코드
                    resultMap.put("res_acquirer", cardAcquirer); // 카드 매입사 이름
                    resultMap.put("res_ext_code", ""); // 응답 코드
                    resultMap.put("res_ext_msg", ""); // 응답 메세지
                    resultMap.put("res_ext_approval_num", ""); // 승인번호
                    resultMap.put("res_ext_approval_datetime", ""); // 승인일시
                    resultMap.put("res_ext_id", ""); // 서버 고유번호
                    resultMap.put("raw_data", "");

                    resultCallback.success(resultMap);
                }
            } else if (resultCode == 2) {
                if (data != null) {

                    // fail
                    String strRsCode = data.getStringExtra("rtn_LEDCode");
                    String mode = data.getStringExtra("rtn_byActive");
                    String responseMsg = data.getStringExtra("rtn_ServerMsg1");

                    Map<Object, Object> resultMap = new HashMap<Object, Object>();
                    resultMap.put("res_suc", "N"); // 결제 실패
                    resultMap.put("res_code", strRsCode); // 응답 코드
                    resultMap.put("res_msg", responseMsg); // 응답 메세지

                    resultCallback.success(resultMap);
                }
            } else {
                // 결제 사용 불가
                resultCallback.error("Unavailable", "결제를 사용할 수 없습니다.", null);
            }
        }

    }

    /**
     * Holds the last init_payment argument, which is returned to the caller by that call.
     */
    private String selectedVan = "";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Channel name shared with the Flutter side; configureFlutterEngine registers the handler on
     * it.
     */
    private static final String CHANNEL = "com.lorravio.payment";
    /**
     * Result of the most recent channel call; every later reply goes through it. It is null until
     * the first call arrives.
     */
    private MethodChannel.Result resultCallback;
}
