/*
 * Lets shared list helpers add, read and clear cars without knowing which adapter class draws
 * them.
 */
package com.privetor.adapter;

import com.privetor.data.CarInfo;

import java.util.List;

/**
 * A car list adapter that the list helpers (UiUtils) can fill, read and clear, whichever row style
 * (list, card, favorites) it draws.
 */
public interface CarListProvider {

    void addCars(List<CarInfo> cars);

    List<CarInfo> getCars();

    void clear();
}
