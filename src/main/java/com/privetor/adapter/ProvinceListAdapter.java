/*
 * Lists provinces and indexes them by the first letter of each one's getSld value, uppercased. The
 * constructor keeps the input order and records every new letter together with the position where
 * it first appears. buildHeaderList and getLetters give that letter list for a side index.
 * findLetterPosition maps a letter back to a list position, which the caller can scroll to.
 * getView shows each province's name in a single TextView row.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于显示省份列表，按字母分组
 *
 */
public class ProvinceListAdapter extends BaseAdapter {
    private ArrayList<ProvinceInfo> provinces = new ArrayList<>();
    /**
     * With input sld values "anhui", "beijing", "bj2", the map is A:0 and B:1, and letters is [A,
     * B].
     */
    private Map<String, Integer> letterPositions = new HashMap<>();// key为字母，value为该字母第一次出现位置
    private List<String> letters = new ArrayList<>();
    private Context context;

    public ProvinceListAdapter(Context context, List<ProvinceInfo> _provinces) {
        this.context = context;
        // 加入索引，将省份按字母分组
        if (_provinces.size() > 0) {
            String lastLetter = "";
            for (ProvinceInfo provinceInfo : _provinces) {
                String currentLetter = String.valueOf((provinceInfo.getSld()
                        .toUpperCase()).charAt(0));
                // A letter is added whenever it differs from the previous one, so the input must
                // already be grouped by letter. A letter that returns after a different one is
                // added to letters again, and its map entry moves to the later position.
                if (!currentLetter.equals(lastLetter)) {
                    letters.add(currentLetter);
                    letterPositions.put(currentLetter, provinces.size());
                    lastLetter = currentLetter;
                }
                provinces.add(provinceInfo);
            }
        }
    }

    /**
     * 构造索引列表
     * @param initials  要增加到列表第一的元素
     */
    public String[] buildHeaderList(String... initials) {
        // Fixed entries come first and the letters follow: initials "#" and "*" with letters A and
        // B give ["#", "*", "A", "B"].
        String[] datas = new String[letterPositions.size() +  initials.length];
        for (int i = 0; i < datas.length; i++) {
            if (i < initials.length) {// 前面几列
                datas[i] = initials[i];
            } else if (letters.size() > i - initials.length) {
                datas[i] = letters.get(i - initials.length);
            }
        }
        return datas;
    }

    /**
     * @return  所有索引字母
     */
    public String[] getLetters() {
        return letters.toArray(new String[letterPositions.size()]);
    }

    /**
     * 根据索引字母找到对应位置
     *
     * @return 位置，不存在则返回0
     */
    public int findLetterPosition(String letter) {
        Integer pos = letterPositions.get(letter);
        // A letter with no provinces maps to 0, the top of the list.
        return pos == null ? 0 : pos;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount())
            return null;
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.prov_item, parent, false);

        // The root view of prov_item is cast straight to TextView, so that layout's root has to be
        // a TextView.
        TextView tv = (TextView) convertView;
        if (getCount() > position)
            tv.setText(provinces.get(position).getProvinceName());
        return convertView;
    }

}
