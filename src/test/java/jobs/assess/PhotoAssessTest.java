/*
 * Covers the screen shown after a photo is identified as a series. openIdentifiedLangyi starts
 * PhotoAssessResultActivity with a CarIdentifyBean that holds only brand and series ids and names.
 * One test waits for the price range and follows the first model row to NewAssessResultActivity.
 * The other swaps the city through the picker and checks that the sell screen receives that city
 * and its ids.
 */
package jobs.assess;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Data;
import com.privetor.data.SellCarInfo;
import com.privetor.data.search.CarIdentifyBean;
import com.ralrevel.toc.module.assess.photograph.PhotoAssessResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The series a photo was identified as gets a price range and its models; a model opens the valuation report.
public class PhotoAssessTest extends AppTest {

    @Test
    public void anIdentifiedSeriesShowsItsPriceRangeAndAModelOpensTheReport() {
        PhotoAssessResultActivity result = openIdentifiedLangyi();
        TextView price = result.findViewById(R.id.tv_price);
        // The range must read as two numbers with exactly two decimals, joined by a dash, for
        // example 12.34-15.67.
        waitUntil("the price range", () -> price.getText().toString().matches("\\d+\\.\\d\\d-\\d+\\.\\d\\d"));
        assertEquals("南京", ((TextView) result.findViewById(R.id.tv_city)).getText().toString());

        RecyclerView models = result.findViewById(R.id.recycler_view);
        waitUntil("the models", () -> models.getChildCount() > 0);
        models.getChildAt(0).performClick();
        Intent report = nextStarted(result);
        assertEquals(NewAssessResultActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("photoAssess", report.getStringExtra("from"));
        BaseAssessInfo info = (BaseAssessInfo) report.getSerializableExtra("assessInfo");
        // Either model id passes, because the test takes whichever model row comes first.
        assertTrue(info.getModel(), info.getModel().equals("411") || info.getModel().equals("412"));
        assertEquals("41", info.getSeries());
        assertEquals("10", info.getCity());
    }

    @Test
    public void sellingFromAnotherPickedCityCarriesThatCity() {
        PhotoAssessResultActivity result = openIdentifiedLangyi();
        TextView price = result.findViewById(R.id.tv_price);
        waitUntil("the price range", () -> price.getText().length() > 0);

        result.findViewById(R.id.tv_city).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(result).getNextStartedActivityForResult();
        shadowOf(result).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("cityName", "上海"));
        // The range for the first city is still on screen, so it is cleared here; otherwise the
        // next wait would pass at once, before the new city's price arrives.
        price.setText("");
        waitUntil("the price range of 上海", () -> price.getText().length() > 0);

        result.findViewById(R.id.tv_sell_car).performClick();
        Intent sell = nextStarted(result);
        assertEquals(SellCarActivity.class.getName(), sell.getComponent().getClassName());
        SellCarInfo info = (SellCarInfo) sell.getSerializableExtra("sellCarInfo");
        assertEquals("上海", info.getCityName());
        // The numeric ids on SellCarInfo are compared as strings with the attach part of the Data
        // lookup for the same name, which holds the city id, and with its main part, which holds
        // the province id.
        assertEquals(Data.getCityAndProvId("上海").getAttach(), String.valueOf(info.getCityId()));
        assertEquals(Data.getCityAndProvId("上海").getMain(), String.valueOf(info.getProvId()));
    }

    /** Opens the result screen as the photo screen does, with the identify screen's result: 大众 朗逸. */
    private PhotoAssessResultActivity openIdentifiedLangyi() {
        CarIdentifyBean identified = new CarIdentifyBean();
        identified.brand_id = "4";
        identified.brand_name = "大众";
        identified.series_id = "41";
        identified.series_name = "朗逸";
        return start(PhotoAssessResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoAssessResultActivity.class).putExtra("caiIdentify", identified));
    }
}
