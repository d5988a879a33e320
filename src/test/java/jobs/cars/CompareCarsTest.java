package jobs.cars;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CompareCarsTest extends AppTest {

    /** The cars put on the compare list are shown; the first two come picked, and the ones picked go to the comparison screen. */
    @Test
    public void pickedCarsGoToTheComparison() {
        CarCompareStore.INSTANCE.saveCompareCarIds(RuntimeEnvironment.getApplication(), new LinkedHashSet<>(Arrays.asList("1001", "1002", "1003")));
        CarInfoCmpSelectActivity screen = start(CarInfoCmpSelectActivity.class);
        RecyclerView list = screen.findViewById(R.id.car_list);
        waitUntil("the cars", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 1; i < 3; i++) { // the first two come picked: the second is dropped, the third added
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            row.itemView.findViewById(R.id.layout).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        screen.findViewById(com.caltevio.activity.R.id.compare).performClick();
        Intent next = nextStarted(screen);
        assertEquals(CarInfoCmpActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> ids = next.getStringArrayListExtra("ids");
        java.util.List<?> rows = ((com.privetor.adapter.baseAdapter.RBaseAdapter<?>) adapter).getItems();
        assertEquals(new LinkedHashSet<>(Arrays.asList(((CarBaseInfo) rows.get(0)).getId(), ((CarBaseInfo) rows.get(2)).getId())), new LinkedHashSet<>(ids));
    }
}
