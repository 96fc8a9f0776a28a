// Stand-in for the JTNET card terminal, a device. It answers each request from its content, later
// on the main looper: a request that does not start with a four-digit pay code is refused, any
// other is approved with a new approval number and the time of now. It reads no card, so the
// card fields of its replies are spaces.
package terminal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

import codec.ByteCodec;

public class PosTerminal {

    public interface ResponseCallback {
        void onResponse(Message msg);
    }

    // Bytes of phone, sign key, reserve, scan value, shop number and sign value in a reply.
    private static final int SKIPPED_HEADER = 10 + 10 + 32 + 12 + 5 + 1;
    // The longest reply body that MainActivity reads, the Kakao one.
    private static final int BODY = 1 + 36 + 4 + 20 + 4 + 20 + 680 + 1 + 37;

    private static PosTerminal instance;
    private static int approvals;

    public static void initialize(Context context) {
        instance = new PosTerminal();
    }

    public static PosTerminal getInstance() {
        if (instance == null) {
            throw new IllegalStateException("terminal not initialised");
        }
        return instance;
    }

    public void disconnect(Context context) {
        instance = null;
    }

    public void sendRequest(int msgType, byte[] request, ResponseCallback callback) {
        String reply = reply(ByteCodec.decode(request));
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putByteArray("RESPONSE_MSG", ByteCodec.encode(reply));
        msg.setData(data);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(msg));
    }

    private static String reply(String request) {
        if (!request.matches("\\d{4}.*")) {
            return "F" + pad("", 4) + "E001" + pad("UNKNOWN PAY CODE", 64);
        }
        String payCode = request.substring(0, 4);
        approvals++;
        String approval;
        if (payCode.equals("8040")) {
            approval = String.format("%010d", approvals) + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        } else {
            approval = String.format("%012d", approvals) + new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        }
        return "S" + pad("", 4) + payCode + request.substring(4, 26) + pad("", SKIPPED_HEADER)
                + "0000" + pad(approval, 36) + pad("", BODY);
    }

    private static String pad(String text, int width) {
        return String.format("%-" + width + "s", text);
    }
}
