package jobs.cars;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.NaviActivity;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

public class BuyCarTabTest extends AppTest {

    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void buyCarTabListsUsedCars() {
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "CarFragment");
        NaviActivity navi = start(NaviActivity.class, intent);
        waitUntil("cars", () -> texts(navi.getWindow().getDecorView(), new ArrayList<>()).toString().contains("辆车"));
        for (int i = 0; i < 50; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(20); } catch (Exception e) { } }
        View list = navi.findViewById(com.caltevio.activity.R.id.car_list);
        androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) list;
        System.out.println("ITEMS " + rv.getAdapter().getItemCount() + " h=" + rv.getHeight() + " children=" + rv.getChildCount() + " shown=" + rv.isShown());
        System.out.println(texts(list, new ArrayList<>()));
        System.out.println(texts(navi.getWindow().getDecorView(), new ArrayList<>()));
    }
}
