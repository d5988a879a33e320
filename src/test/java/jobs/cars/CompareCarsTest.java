/*
 * Covers the compare flow. CarCompareStore holds the car ids, and CarInfoCmpSelectActivity lists
 * them with pick toggles. Its compare button starts CarInfoCmpActivity with the picked ids, and
 * that table shows one column per car. The first test reuses one select screen for a two-car table
 * and then a three-car table, so its steps depend on the picks left by earlier steps. The second
 * test adds cars from CarDetailActivity and checks the order in which the select screen lists
 * them.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.CarInfoCmpActivity;
import com.privetor.activity.CarInfoCmpSelectActivity;
import com.privetor.activity.R;
import com.privetor.data.CarBaseInfo;
import com.ralrevel.toc.module.car.compare.CarCompareStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CompareCarsTest extends AppTest {

    /** The cars put on the compare list are shown; the first two come picked, and the ones picked go to the comparison table, a column a car. */
    @Test
    public void pickedCarsGoToTheComparison() {
        // Three ids are stored before the screen opens; the LinkedHashSet keeps them in the order
        // given.
        CarCompareStore.INSTANCE.saveCompareCarIds(RuntimeEnvironment.getApplication(), new LinkedHashSet<>(Arrays.asList("1001", "1002", "1003")));
        CarInfoCmpSelectActivity screen = start(CarInfoCmpSelectActivity.class);
        RecyclerView list = screen.findViewById(R.id.car_list);
        waitUntil("the cars", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 1; i < 3; i++) { // the first two come picked: the second is dropped, the third added
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // The tap goes to the bound row's R.id.layout child. Idling after each tap lets the
            // toggle finish before the next row is bound. Taps on rows 1 and 2 leave rows 0 and 2
            // picked.
            row.itemView.findViewById(R.id.layout).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        screen.findViewById(com.caltevio.activity.R.id.compare).performClick();
        Intent next = nextStarted(screen);
        assertEquals(CarInfoCmpActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> ids = next.getStringArrayListExtra("ids");
        // The expected ids come from the adapter's own items at rows 0 and 2. Both sides are
        // turned into sets, so the order of ids in the intent is not tested.
        java.util.List<?> rows = ((com.privetor.adapter.baseAdapter.RBaseAdapter<?>) adapter).getItems();
        assertEquals(new LinkedHashSet<>(Arrays.asList(((CarBaseInfo) rows.get(0)).getId(), ((CarBaseInfo) rows.get(2)).getId())), new LinkedHashSet<>(ids));

        // The table: a column a car; with two cars none can be removed; 只看不同 keeps the rows that differ.
        CarInfoCmpActivity table = start(CarInfoCmpActivity.class, next);
        LinearLayout columns = table.findViewById(com.caltevio.activity.R.id.ll_header);
        waitUntil("two columns", () -> columns.getChildCount() == 2);
        assertEquals(View.GONE, columns.getChildAt(0).findViewById(R.id.iv_del).getVisibility());
        ExpandableListView params = table.findViewById(R.id.lv_infos);
        // all is counted before the switch is turned on. The wait then needs fewer rows, but more
        // than zero, so an empty table does not pass.
        int all = rowCount(params);
        ((CompoundButton) table.findViewById(R.id.switch_diff)).setChecked(true);
        waitUntil("only the rows that differ", () -> rowCount(params) > 0 && rowCount(params) < all);

        // Three cars: three columns, and a column's delete icon takes its car out of the table.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        // The select screen is still alive from the first part. Tapping row 1 again picks it once
        // more, so all three cars go to the next table.
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.layout).performClick();
        screen.findViewById(com.caltevio.activity.R.id.compare).performClick();
        CarInfoCmpActivity three = start(CarInfoCmpActivity.class, nextStarted(screen));
        LinearLayout threeColumns = three.findViewById(com.caltevio.activity.R.id.ll_header);
        waitUntil("three columns", () -> threeColumns.getChildCount() == 3);
        // The name in column 2 is saved first. Deleting column 0 should move that car to index 1,
        // which the final assert checks.
        String kept = ((TextView) threeColumns.getChildAt(2).findViewById(R.id.tv_name)).getText().toString();
        threeColumns.getChildAt(0).findViewById(R.id.iv_del).performClick();
        waitUntil("two columns left", () -> threeColumns.getChildCount() == 2);
        assertEquals(kept, ((TextView) threeColumns.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * Sums the child rows over all groups. A null adapter gives 0, so the waits that call this do
     * not throw before the list is filled.
     */
    private static int rowCount(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int rows = 0;
        for (int group = 0; adapter != null && group < adapter.getGroupCount(); group++) rows += adapter.getChildrenCount(group);
        return rows;
    }

    /** 对比 on each car's detail puts it on the compare list: the screen it opens lists the cars added, newest first, also those added after it was first opened. */
    @Test
    public void carsAddedOnTheirDetailsAreListed() {
        addOnDetail("1005", "宝马3系");
        CarDetailActivity second = addOnDetail("1007", "卡罗拉");
        // After two adds, the second detail's counter reads "2". Its compare tap has also started
        // the select screen, which must list the cars newest first: 1007, then 1005.
        assertEquals("2", ((TextView) second.findViewById(R.id.num)).getText().toString());
        assertListed(nextStarted(second), "1007", "1005");

        CarDetailActivity third = addOnDetail("1009", "帕萨特");
        // addOnDetail has already tapped compare once on this screen to add 1009, so this is a
        // second tap.
        third.findViewById(R.id.compare).performClick(); // the counter is up: a tap opens the compare screen
        assertListed(nextStarted(third), "1009", "1007", "1005");
    }

    /**
     * Opens the detail for id and waits until the series name shows, so that the car data has
     * loaded before the compare tap. It then taps compare once and idles so the add takes effect.
     */
    private static CarDetailActivity addOnDetail(String id, String series) {
        CarDetailActivity detail = start(CarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("id", id));
        waitUntil("the detail", () -> !Community.texts(detail.getWindow().getDecorView(), series).isEmpty());
        detail.findViewById(R.id.compare).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * First checks that the intent targets the select screen. It then starts that screen and
     * compares the listed ids with ids in their exact order, so both the order and the count must
     * match.
     */
    private static void assertListed(Intent open, String... ids) {
        assertEquals(CarInfoCmpSelectActivity.class.getName(), open.getComponent().getClassName());
        CarInfoCmpSelectActivity screen = start(CarInfoCmpSelectActivity.class, open);
        RecyclerView list = screen.findViewById(R.id.car_list);
        waitUntil("the cars", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        java.util.List<String> listed = new ArrayList<>();
        for (Object car : ((com.privetor.adapter.baseAdapter.RBaseAdapter<?>) list.getAdapter()).getItems()) listed.add(((CarBaseInfo) car).getId());
        assertEquals(Arrays.asList(ids), listed);
    }
}
