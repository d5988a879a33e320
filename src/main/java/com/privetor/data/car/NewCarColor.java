/*
 * Describes one car color. It is either parsed from JSON (id, name, enable and a list of rgb
 * strings) or built in code as a special row: the all-colors entry, a group title entry or a
 * random color. The title and group fields carry @Expose and are filled in code by ColorOptions.
 * getRgbArray turns the rgb strings into Android color ints for drawing.
 */
package com.privetor.data.car;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewCarColor {

    @Expose
    private String title;
    @Expose
    private String group;

    @SerializedName("enable")
    private boolean enable;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("rgb")
    private List<String> rgb;

    /**
     * isAllColor later finds this entry by comparing name with the same literal, so the two
     * strings must stay equal. The entry is enabled and has no rgb, so getRgbArray returns an
     * empty array for it.
     */
    static NewCarColor allColor() {
        NewCarColor carColor = new NewCarColor();
        carColor.name = "全部颜色";
        carColor.setEnable(true);
        return carColor;
    }

    /**
     * Copies rgb into a new list but does not copy enable, title or group, which start again at
     * their defaults. Creating the ArrayList throws NullPointerException if the source rgb is
     * null.
     */
    static NewCarColor copy(NewCarColor old) {
        NewCarColor carColor = new NewCarColor();
        carColor.rgb = new ArrayList<>(old.getRgb());
        carColor.name = old.name;
        carColor.id = old.id;
        return carColor;
    }

    /**
     * Pads to two uppercase hex digits: 10 becomes "a", then "0a", then "0A". The result is two
     * digits only for 0 to 255.
     */
    private static String getHexStr(int d) {
        String s = Integer.toHexString(d);
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s.toUpperCase();
    }

    private List<String> getRgb() {
        return rgb;
    }


    /**
     * 创建分组标题项
     */
    static NewCarColor groupColor(String title) {
        // A title entry has a null name, id and rgb, and enable is false; ColorOptions enables it
        // afterwards.
        NewCarColor carColor = new NewCarColor();
        carColor.setTitle(title);
        return carColor;
    }

    /**
     * Picks 1 to 3 random colors and an id from 0 to 99. The name is the joined hex strings, for
     * example "#0A1B2C,#FFFFFF".
     */
    public static NewCarColor randomColor() {
        Random random = new Random();
        NewCarColor color = new NewCarColor();
        color.id = String.valueOf(random.nextInt(100));
        int size = random.nextInt(3) + 1;
        ArrayList<String> rgb = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int r = random.nextInt(256);
            int g = random.nextInt(256);
            int b = random.nextInt(256);
            rgb.add("#" + getHexStr(r) + getHexStr(g) + getHexStr(b));
        }
        color.rgb = rgb;
        color.name = TextUtils.join(",", rgb);
        return color;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Each result position matches its rgb index. An empty or unparsable entry leaves 0 at its
     * index instead of being dropped, so ["#FF0000", ""] gives [0xFFFF0000, 0].
     */
    public int[] getRgbArray() {
        List<String> rgb = getRgb();
        if (rgb == null) {
            return new int[0];
        }
        int[] res = new int[rgb.size()];
        for (int i = 0; i < rgb.size(); i++) {
            String src = rgb.get(i);
            if (TextUtils.isEmpty(src)) {
                continue;
            }
            try {
                res[i] = Color.parseColor(src);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllColor() {
        return "全部颜色".equals(name);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    public void setGroup(String group) {
        this.group = group;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
