/*
 * Builds one flat display list of car colors from the exterior and interior lists that Gson fills.
 * The list starts with an all-colors entry, then adds a title entry and that group's colors for
 * each group that is not null. Every color is stamped with its group key. Set or parse both lists
 * before calling compatList.
 */
package com.privetor.data.car;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ColorOptions {

    @SerializedName("exterior")
    private List<NewCarColor> exterior;
    @SerializedName("interior")
    private List<NewCarColor> interior;
    /**
     * A null group is skipped entirely, so no title entry appears for it, while an empty list
     * still adds its title. The same color objects are added, not copies, so setGroup changes the
     * instances held in the source list.
     */
    private void addColor(List<NewCarColor> list, List<NewCarColor> colors, String title, String group) {
        if (colors == null) {
            return;
        }
        NewCarColor carColor = NewCarColor.groupColor(title);
        carColor.setEnable(true);
        list.add(carColor);
        if (colors != null) {
            for (NewCarColor color : colors) {
                color.setGroup(group);
            }
            list.addAll(colors);
        }
    }

    /**
     * 全部颜色在前,之后是各分组的标题项和该组颜色
     */
    public List<NewCarColor> compatList() {
        ArrayList<NewCarColor> list = new ArrayList<>();
        list.add(NewCarColor.allColor());
        addColor(list, exterior, "外观", "exterior");
        addColor(list, interior, "内饰", "interior");
        return list;
    }

    public void setExterior(List<NewCarColor> exterior) {
        this.exterior = exterior;
    }

    public void setInterior(List<NewCarColor> interior) {
        this.interior = interior;
    }
}
