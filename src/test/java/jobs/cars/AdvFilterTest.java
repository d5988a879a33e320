/*
 * Opens AdvFilterCarActivity with a list of Condition objects under KEY_FILTER_LIST and reads its
 * bottom button. The button shows the number of matching cars, or a nearby count when the city has
 * none, or a refusal text when nothing matches anywhere. A tap finishes the screen with RESULT_OK
 * and hands the conditions back in the result intent. The last test seeds the filter's cached
 * config on disk before the activity starts and counts the sections it lists.
 */
package jobs.cars;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.adv_filter.data.Condition;
import com.ralrevel.adv_filter.data.Option;
import com.ralrevel.toc.module.car.AdvFilterCarActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvFilterTest extends AppTest {

    /** The filter counts the cars its conditions match, and hands the conditions back to the list. */
    @Test
    public void filterCountsMatchingCarsAndReturnsTheConditions() {
        // Each Option carries its value as a JSON string; the brand here is brand_id 3.
        ArrayList<Condition> conditions = new ArrayList<>(Collections.singletonList(
                new Condition("brand", "brand", Collections.singletonList(new Option("brand", "{\"brand_id\":3,\"brand_name\":\"本田\"}", "本田")))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvFilterCarActivity.class)
                .putParcelableArrayListExtra(AdvFilterCarActivity.KEY_FILTER_LIST, conditions);
        AdvFilterCarActivity filter = start(AdvFilterCarActivity.class, intent);
        TextView button = filter.findViewById(R.id.tv_filter);
        // Waiting for the prefix keeps the test from comparing a placeholder text; the exact text
        // then fixes the count at 2.
        waitUntil("the count", () -> button.getText().toString().startsWith("查看"));
        assertEquals("查看2条车源", button.getText().toString());
        androidx.recyclerview.widget.RecyclerView index = filter.findViewById(R.id.rv_adv_filter_index);
        waitUntil("the filter sections", () -> index.getAdapter() != null);

        button.performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The result uses the same KEY_FILTER_LIST key, and the second value of the brand
        // condition's pair must still hold brand_id 3.
        ArrayList<Condition> back = shadowOf(filter).getResultIntent().getParcelableArrayListExtra(AdvFilterCarActivity.KEY_FILTER_LIST);
        assertTrue(back.toString(), back.stream().anyMatch(c -> "brand".equals(c.getKey()) && c.getPair().getSecond().contains("\"brand_id\":3")));
    }

    /** None in the city: the count around it; none anywhere: the button says so and takes no tap. */
    @Test
    public void nearAndEmptyCounts() {
        // The conditions are brand 3 plus a city condition; with no match in that city, the button
        // offers the 2 cars around it instead.
        ArrayList<Condition> inShanghai = new ArrayList<>(Arrays.asList(
                new Condition("brand", "brand", Collections.singletonList(new Option("brand", "{\"brand_id\":3,\"brand_name\":\"本田\"}", "本田"))),
                new Condition("cities", "city", Collections.singletonList(new Option("cities", "{\"city_id\":2,\"prov_id\":2}", "上海")))));
        AdvFilterCarActivity near = start(AdvFilterCarActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdvFilterCarActivity.class)
                .putParcelableArrayListExtra(AdvFilterCarActivity.KEY_FILTER_LIST, inShanghai));
        TextView nearButton = near.findViewById(R.id.tv_filter);
        waitUntil("the count around", () -> nearButton.getText().toString().startsWith("查看"));
        assertEquals("查看周边2条车源", nearButton.getText().toString());

        ArrayList<Condition> none = new ArrayList<>(Collections.singletonList(
                new Condition("brand", "brand", Collections.singletonList(new Option("brand", "{\"brand_id\":7,\"brand_name\":\"奔驰\"}", "奔驰")))));
        AdvFilterCarActivity empty = start(AdvFilterCarActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdvFilterCarActivity.class)
                .putParcelableArrayListExtra(AdvFilterCarActivity.KEY_FILTER_LIST, none));
        TextView emptyButton = empty.findViewById(R.id.tv_filter);
        waitUntil("the empty count", () -> "暂无符合条件的车辆".equals(emptyButton.getText().toString()));
        // With no car anywhere the button is made unclickable, so a tap cannot close the screen.
        assertFalse(emptyButton.isClickable());
    }

    /** A filter config whose enum section comes without options: that section is left out, the others show. */
    @Test
    public void anEnumSectionWithoutOptionsIsLeftOut() throws Exception {
        // The config has three sections: a gear enum with three options, an emission enum with no
        // options key at all, and a year slider from 0 to 10.
        String configs = "{\"configs\":["
                + "{\"type\":\"enum\",\"title\":\"变速箱\",\"key\":\"gear\",\"is_multi\":true,\"infinite\":\"\","
                + "\"options\":[{\"name\":\"不限\",\"value\":\"\"},{\"name\":\"手动\",\"value\":\"手动\"},{\"name\":\"自动\",\"value\":\"自动\"}]},"
                + "{\"type\":\"enum\",\"title\":\"排放标准\",\"key\":\"emission\",\"is_multi\":true,\"infinite\":\"\"},"
                + "{\"type\":\"slider\",\"title\":\"车龄\",\"key\":\"year\",\"start\":0,\"end\":10,\"step\":\"1\",\"show_step\":2,\"unit\":\"年\",\"infinite\":\"\"}]}";
        // the config as the filter keeps it from the server's last answer
        java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "adv_filter_cache_1").toPath(),
                configs.getBytes(java.nio.charset.StandardCharsets.UTF_8));

        // The cached config is written before the screen starts, and the empty condition list
        // keeps any pre-selection out of the count.
        AdvFilterCarActivity filter = start(AdvFilterCarActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdvFilterCarActivity.class)
                .putParcelableArrayListExtra(AdvFilterCarActivity.KEY_FILTER_LIST, new ArrayList<Condition>()));
        androidx.recyclerview.widget.RecyclerView index = filter.findViewById(R.id.rv_adv_filter_index);
        waitUntil("the filter sections", () -> index.getAdapter() != null);
        // Two sections remain, the gear enum and the year slider; the emission section is dropped
        // because it has no options.
        assertEquals(2, index.getAdapter().getItemCount());
    }
}
