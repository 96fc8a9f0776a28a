// Stand-in for the KOVAN payment app, another program that MainActivity launches with the
// newvpos_app://vpos_auth_activity Intent. It reads the by* extras and finishes with a result
// computed from them: result code 2 when no terminal id is given, otherwise 1 with the amounts
// sent, a new approval number and the server time of now. It reads no card, so the card extras
// are empty.
package kovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VposAuthActivity extends Activity {

    private static int approvals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = new Intent();
        String terminalId = request.getStringExtra("byTID");
        if (terminalId == null || terminalId.trim().isEmpty()) {
            answer.putExtra("rtn_LEDCode", "E001");
            answer.putExtra("rtn_byActive", request.getStringExtra("byActive"));
            answer.putExtra("rtn_ServerMsg1", "NO TERMINAL ID");
            setResult(2, answer);
        } else {
            approvals++;
            Date now = new Date();
            answer.putExtra("rtn_LEDCode", "0000");
            answer.putExtra("rtn_Tran", request.getStringExtra("byTran"));
            answer.putExtra("rtn_AmountNum", request.getStringExtra("byAmt"));
            answer.putExtra("rtn_TaxNum", request.getStringExtra("byTaxAmt"));
            answer.putExtra("rtn_Install", request.getStringExtra("byInstall"));
            answer.putExtra("rtn_SfeeAmt", request.getStringExtra("bySfeeAmt"));
            answer.putExtra("rtn_FreeAmt", request.getStringExtra("byFreeAmt"));
            answer.putExtra("rtn_Authno", String.format("%08d", approvals));
            answer.putExtra("rtn_SevDate", new SimpleDateFormat("yyMMdd").format(now));
            answer.putExtra("rtn_SevTime", new SimpleDateFormat("HHmmss").format(now));
            answer.putExtra("rtn_ServerMsg1", "APPROVED");
            for (String extra : new String[] {"rtn_IssuerCode", "rtn_IssuerName", "rtn_PurchaseCode",
                    "rtn_PurchaseName", "rtn_CardBinNum", "rtn_VANUnqTranNum", "rtn_CreditMbrCode", "rtn_PrintMsg1"}) {
                answer.putExtra(extra, "");
            }
            setResult(1, answer);
        }
        finish();
    }
}
