package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import com.ralrevel.toc.module.executor.ExecutorActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Dishonest-debtor query: ID number and name -> order -> pay -> the order list.
public class ExecutorQueryTest extends AppTest {

    /** The payment stand-in answers unpaid again for the tests that follow. */
    @After
    public void unpay() {
        // The SDK's test status carries over between tests, as the reset implies, so it goes back
        // to CANCELLED after each one.
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
    }

    @Test
    public void paidDebtorQueryOpensItsOrderList() {
        Accounts.signIn("13900000404");
        ExecutorActivity query = start(ExecutorActivity.class);
        EditText id = query.findViewById(R.id.et_identity);
        ((EditText) query.findViewById(R.id.et_name)).setText("张三");
        ((CheckBox) query.findViewById(R.id.checkbox)).setChecked(true);
        id.setText("1101051949123100");
        query.findViewById(R.id.tv_submit).performClick();
        // idle runs the pending main-thread work, so the refusal toast is in place before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        id.setText("11010519491231002X");
        // A second of main-looper time passes before the repeat tap on submit, letting delayed
        // work from the first tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        query.findViewById(R.id.tv_submit).performClick();
        waitUntil("the pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payIntent = nextStarted(query);
        assertEquals(CommonPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("22", payIntent.getStringExtra("type"));
        String orderId = payIntent.getStringExtra("orderId");

        CommonPayActivity pay = start(CommonPayActivity.class, payIntent);
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        StandInServer.setPaid(orderId);
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(R.id.ll_pay).performClick();
        waitUntil("the payment", pay::isFinishing);

        // Robolectric does not route the finished screen's result by itself. receiveResult hands
        // it to the query screen, which then starts the order list read next.
        shadowOf(query).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        Intent orders = nextStarted(query);
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("22", orders.getStringExtra("flag"));
    }
}
